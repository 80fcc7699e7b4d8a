/*
 * Offers a two-item chooser and starts the camera or gallery through the owning fragment or
 * activity. It then turns the returned data into a JPEG file in the cache dir. Results come back
 * to whichever component started the request, so the host has to pass its onActivityResult calls
 * on to this object. The listener then gets the file, or null when copying or compressing threw.
 */
package com.evvilor.starthubnation.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import com.evvilor.starthubnation.R
import java.io.File
import java.io.FileOutputStream

/**
 * Lets the user take a photo or pick one from the gallery. The host forwards its onActivityResult
 * here; the image comes back to the listener as a file in the cache dir.
 */
class ImagePicker private constructor(private val activity: Activity?, private val fragment: Fragment?) {

    constructor(activity: Activity) : this(activity, null)

    constructor(fragment: Fragment) : this(null, fragment)

    interface ImagePickerListener {
        fun onImageSelectedFromPicker(imageFile: File?)
    }

    private var listener: ImagePickerListener? = null

    /**
     * Null for a fragment not attached to a context, in which case both public methods return
     * without doing anything.
     */
    private val context: Context?
        get() = activity ?: fragment?.context

    fun setImagePickerListener(listener: ImagePickerListener) {
        this.listener = listener
    }

    fun showImagePicker() {
        val ctx = context ?: return
        AlertDialog.Builder(ctx)
                .setItems(arrayOf(ctx.getString(R.string.take_photo), ctx.getString(R.string.choose_from_gallery))) { _, which ->
                    if (which == 0) {
                        start(Intent(MediaStore.ACTION_IMAGE_CAPTURE), AppConstants.REQ_CODE_CAMERA_IMAGE)
                    } else {
                        start(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                                AppConstants.REQ_CODE_GALLERY_IMAGE)
                    }
                }
                .show()
    }

    private fun start(intent: Intent, requestCode: Int) {
        // The fragment is preferred so the result reaches the fragment's own onActivityResult
        // rather than only the activity's.
        if (fragment != null) fragment.startActivityForResult(intent, requestCode)
        else activity?.startActivityForResult(intent, requestCode)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val ctx = context ?: return
        // Cancelled or empty results end here without calling the listener.
        if (resultCode != Activity.RESULT_OK || data == null) return
        val file = File(ctx.cacheDir, "picked_" + System.currentTimeMillis() + ".jpg")
        try {
            when (requestCode) {
                AppConstants.REQ_CODE_GALLERY_IMAGE -> {
                    // A result with no Uri, or a stream that can't be opened, returns silently and
                    // the listener is not called.
                    val input = ctx.contentResolver.openInputStream(data.data ?: return) ?: return
                    input.use { inp -> FileOutputStream(file).use { inp.copyTo(it) } }
                }
                AppConstants.REQ_CODE_CAMERA_IMAGE -> {
                    // The capture intent carries no output Uri, so the camera returns only a small
                    // thumbnail Bitmap in the "data" extra, which is written at quality 100.
                    val bitmap = data.extras?.get("data") as? Bitmap ?: return
                    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                }
                else -> return
            }
        } catch (e: Exception) {
            // A copy that fails part way can leave a partial file in the cache dir; the listener
            // gets null instead of it.
            e.printStackTrace()
            listener?.onImageSelectedFromPicker(null)
            return
        }
        listener?.onImageSelectedFromPicker(file)
    }
}
