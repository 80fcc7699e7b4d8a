package com.evvilor.starthubnation.utils

import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

/**
 * Helpers for multipart uploads through @PartMap: the key carries the part's file name.
 */
object RetrofitUtils {

    fun imageToRequestBodyKey(partName: String, fileName: String): String =
            "$partName\"; filename=\"$fileName"

    fun imageToRequestBody(file: File): RequestBody = RequestBody.create(MediaType.parse("image/*"), file)
}
