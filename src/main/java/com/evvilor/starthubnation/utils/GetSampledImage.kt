/*
 * Decodes an image at a reduced size, shrinks it further if needed so its longer side is at most
 * maxSide, and writes it as a JPEG at quality 90 into outDir. First a bounds-only decode reads the
 * image's size. That size picks a power-of-two sample size for the real decode. Everything runs on
 * the calling thread, and the listener set beforehand then gets the file, or null when decoding or
 * writing failed.
 */
package com.evvilor.starthubnation.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/**
 * Scales an image file down so its longer side is at most maxSide, writes it as a JPEG into outDir
 * and hands the new file (null on failure) to the listener.
 */
class GetSampledImage {

    interface OnImageSampledListener {
        fun onImageSampled(imageFile: File?)
    }

    private var listener: OnImageSampledListener? = null

    fun setListener(listener: OnImageSampledListener) {
        this.listener = listener
    }

    fun sampleImage(srcPath: String, outDir: String, maxSide: Int) {
        var result: File? = null
        try {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            BitmapFactory.decodeFile(srcPath, bounds)
            val options = BitmapFactory.Options()
            options.inSampleSize = 1
            // Doubles inSampleSize while halving once more would still leave the longer side at or
            // above maxSide; e.g. 4000x3000 with maxSide 1000 goes 1, 2, 4 and stops, since 4000/8
            // = 500 is below 1000.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2
            }
            var bitmap = BitmapFactory.decodeFile(srcPath, options)
            if (bitmap != null) {
                val side = Math.max(bitmap.width, bitmap.height)
                if (side > maxSide) {
                    // Integer math keeps the aspect ratio and truncates: a decoded 1200x900 with
                    // maxSide 1000 becomes 1000x750.
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width * maxSide / side,
                            bitmap.height * maxSide / side, true)
                }
                val file = File(outDir, "sampled_" + System.currentTimeMillis() + ".jpg")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                result = file
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached on success and failure alike; with no listener set the result is simply dropped.
        listener?.onImageSampled(result)
    }
}
