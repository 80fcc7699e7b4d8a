/*
 * Shows a form for a community's name, description and image, and either saves edits to an
 * existing community or passes the entered values on to AddMembersFragment. A picked image goes
 * from ImagePicker through GetSampledImage (downscaled into the external cache when one exists) to
 * onImageSampled, which uploads it through AddCommunityPresenter. The returned URLs are kept in
 * data, which validateOk requires before either path can go on. In edit mode, init fills the
 * fields from the arguments and seeds data with the existing image URL, and the post button's text
 * tells onClick which path to take. The presenter is attached in init and detached in onDestroy.
 */
package com.evvilor.starthubnation.ui.home.members.addcommunity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.support.v4.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.members.addcommunity.addmembers.AddMembersFragment
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showMessageOKCancel
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import com.evvilor.starthubnation.utils.GetSampledImage
import com.evvilor.starthubnation.utils.ImagePicker
import com.evvilor.starthubnation.utils.RetrofitUtils

import java.io.File
import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

class AddCommunityFragment : Fragment(), ImagePicker.ImagePickerListener, AddCommunityContract.View, View.OnClickListener, GetSampledImage.OnImageSampledListener {

    /**
     * Attached to this fragment in init and detached in onDestroy; all network results come back
     * through the View callbacks below.
     */
    private val presenter = AddCommunityPresenter()
    private lateinit var imagePicker: ImagePicker
    private lateinit var getSampledImage: GetSampledImage
    private var loadingBox: LoadingDialog? = null

    /**
     * Original and thumbnail URLs of the community image, set by apiSuccess after an upload or
     * from the communityImage argument in edit mode; null means no image yet, which validateOk
     * rejects.
     */
    private var data: ImageUrl? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_community, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setClickEvents()
        setToolBar()
    }

    private fun setClickEvents() {
        // Called from onViewCreated, so view exists here; both clicks are handled in onClick.
        view?.findViewById<ImageView>(R.id.ivAddImage)!!.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tvPost)!!.setOnClickListener(this)
    }

    /**
     * Builds a one-entry multipart map keyed by RetrofitUtils from the field name image and the
     * file name, and uploads it only when the network is active. The preview is loaded from the
     * local file either way, so an offline pick shows the new image but leaves data as it was.
     */
    override fun onImageSampled(imageFile: File?) {
        if (imageFile != null) {
            val map = HashMap<String, RequestBody>()
            map[RetrofitUtils.imageToRequestBodyKey("image", imageFile.name)] = RetrofitUtils.imageToRequestBody(imageFile)
            if (context!!.isNetworkActive()) {
                presenter.apiUploadImage(map)
            }
            Glide.with(this).load(imageFile).into(view?.findViewById<ImageView>(R.id.ivAddImage) as ImageView)
        }
    }

    /**
     * A null body is ignored, so a successful response without data keeps any earlier URLs.
     */
    override fun apiSuccess(data: ImageUrl?) {
        data?.let {
            this.data = it
        }
    }

    /**
     * Passes the pick to a new GetSampledImage, writing into the activity's external cache and
     * passing 800 to sampleImage. When there is no external cache dir, the original file goes
     * straight to onImageSampled. A null file does nothing.
     */
    override fun onImageSelectedFromPicker(imageFile: File?) {
        if (imageFile != null) {
            val folderPath: String? = activity?.externalCacheDir?.absolutePath
            if (folderPath != null) {
                getSampledImage = GetSampledImage()
                getSampledImage.setListener(this)
                getSampledImage.sampleImage(imageFile.absolutePath, folderPath, 800)
            } else {
                onImageSampled(imageFile)
            }
        }
    }

    /**
     * loadingBox is created in init; before that it is null and this call does nothing.
     */
    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.findViewById<TextView>(R.id.tvPost)?.showSomeWWerror()
    }

    override fun apiError(errorBody: ResponseBody?) {
        context?.displayApiError(errorBody, view?.findViewById<TextView>(R.id.tvPost) as TextView)
    }

    private fun setToolBar() {
        view?.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar)
                ?.setNavigationOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        activity?.onBackPressed()
                    }
                })
    }

    /**
     * Both paths run only after validateOk passes, which also ensures data is non-null for the !!
     * uses below. The post button reads the save string only after init's edit branch has run. In
     * that case the fields, the communityId argument and data's URLs go to apiEditCommunity.
     * Otherwise they are bundled for AddMembersFragment.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvPost -> {
                if (validateOk()) {
                    if (view?.findViewById<TextView>(R.id.tvPost)?.text.toString() == getString(R.string.save)) {
                        val map = HashMap<String, String>()
                        // The string template turns a missing communityId argument into the text
                        // null instead of throwing.
                        map["communityId"] = "${arguments!!.getString("communityId")}"
                        map["name"] = view?.findViewById<EditText>(R.id.etCommunity)?.text.toString().trim()
                        map["description"] = view?.findViewById<EditText>(R.id.etDes)?.text.toString().trim()
                        map["key"] = "API_KEY_PLACEHOLDER"
                        // In edit mode with no new upload, both come from communityImage, so
                        // original and thumbnail hold the same URL.
                        map["original"] = data!!.original!!
                        map["thumbnail"] = data!!.thumbnail!!

                        presenter.apiEditCommunity(map)
                    } else {
                        val fragment = AddMembersFragment()
                        val bundle = Bundle()
                        bundle.putString("name", (view?.findViewById<EditText>(R.id.etCommunity)?.text.toString().trim()))
                        bundle.putString("description", (view?.findViewById<EditText>(R.id.etDes)?.text.toString().trim()))
                        // The image URLs are passed as Gson JSON of data.
                        bundle.putString("image", Gson().toJson(data))
                        bundle.putBoolean("invite", false)

                        fragment.arguments = bundle
                        // add rather than replace keeps this fragment under the new one, and
                        // addToBackStack lets back return to the filled form.
                        activity?.supportFragmentManager?.beginTransaction()
                                ?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)
                                ?.add(R.id.frameLayout, fragment)
                                ?.addToBackStack(null)
                                ?.commit()
                    }
                }
            }

            R.id.ivAddImage -> {
                checkPermissionStatus()
            }
        }
    }

    /**
     * Checks the trimmed name, then the trimmed description, then data, stopping at the first
     * failure. Field failures set an error and focus the field, and a missing image shows a
     * snackbar. For example, a name of only spaces fails the first check even when the description
     * is filled.
     */
    private fun validateOk(): Boolean {
        if (view?.findViewById<EditText>(R.id.etCommunity)?.text.toString().trim().isEmpty()) {
            view?.findViewById<EditText>(R.id.etCommunity)?.error =
                    getString(R.string.community_name_not)
            view?.findViewById<EditText>(R.id.etCommunity)?.requestFocus()
            return false
        } else if (view?.findViewById<EditText>(R.id.etDes)?.text.toString().trim().isEmpty()) {
            view?.findViewById<EditText>(R.id.etDes)?.error =
                    getString(R.string.error_about_community)
            view?.findViewById<EditText>(R.id.etDes)?.requestFocus()
            return false
        } else if (data == null) {
            view?.findViewById<View>(R.id.etCommunity)!!.showSnack(R.string.add_community_image)
            return false
        }
        return true
    }

    /**
     * Opens the picker at once when write storage is already granted. Otherwise both branches make
     * the same request, and the answer arrives in onRequestPermissionsResult.
     */
    private fun checkPermissionStatus() {
        // The request code is matched in onRequestPermissionsResult.
        val writeExternalStorage = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (writeExternalStorage == PackageManager.PERMISSION_GRANTED) {
            imagePicker.showImagePicker()
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), AppConstants.MY_PERMISSIONS_REQUEST_STORAGE)
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), AppConstants.MY_PERMISSIONS_REQUEST_STORAGE)
        }
    }

    /**
     * Forwards every activity result to imagePicker, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only the first grant result is read, since one permission is requested. Granted opens the
     * picker and denied shows the storage message. An empty result, which Android returns when the
     * request is interrupted, falls to the else branch and still opens the picker.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            AppConstants.MY_PERMISSIONS_REQUEST_STORAGE -> {

                // Received permission result for external storage permission.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // External storage permission has been granted.
                    imagePicker.showImagePicker()
                } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (context != null) {
                        context!!.showMessageOKCancel(getString(R.string.storage_permission))
                    }
                } else {
                    imagePicker.showImagePicker()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Runs from onViewCreated, so view is available for the edit prefill. When the edit argument
     * is true, the fields are filled from the arguments and the post button's text becomes the
     * save string, which switches onClick to the edit path. data is seeded with the current image
     * URL as both original and thumbnail, so validateOk passes without a new upload.
     */
    private fun init() {
        getSampledImage = GetSampledImage()
        imagePicker = ImagePicker(this)
        imagePicker.setImagePickerListener(this)
        presenter.attachView(this)
        loadingBox = LoadingDialog(context!!)

        // If arguments is null, the !! throws here; the exception is printed and the rest of the
        // prefill is skipped.
        try {
            if (arguments!!.getBoolean("edit", false)) {
                view?.findViewById<TextView>(R.id.tvCommunity)?.text = getString(R.string.edit_community)
                view?.findViewById<EditText>(R.id.etCommunity)?.setText("${arguments!!.getString("communityName")}")
                view?.findViewById<EditText>(R.id.etDes)?.setText("${arguments!!.getString("communityDescreption")}")

                Glide.with(this).load("${arguments!!.getString("communityImage")}").into(view?.findViewById<ImageView>(R.id.ivAddImage) as ImageView)
                view?.findViewById<TextView>(R.id.tvPost)?.text = getString(R.string.save)
                data = ImageUrl()
                data!!.original = arguments!!.getString("communityImage")
                data!!.thumbnail = arguments!!.getString("communityImage")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the refreshCommunityDetails and refreshCommunity broadcasts, shows the edited message
     * and goes back; the SignUpData argument is not read.
     */
    override fun apiSuccessCommunity(data: SignUpData?) {
        activity?.sendBroadcast(Intent("refreshCommunityDetails"))
        activity?.sendBroadcast(Intent("refreshCommunity"))
        Toast.makeText(context, getString(R.string.msg_edit_community), Toast.LENGTH_SHORT).show()
        activity?.onBackPressed()
    }

    override fun apiSuccessCommunity() {
    }
}
