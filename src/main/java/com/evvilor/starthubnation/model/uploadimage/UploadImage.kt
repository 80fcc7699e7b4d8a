/*
 * Holds a status code, a message and one ImageUrl, all null until set.
 */
package com.evvilor.starthubnation.model.uploadimage

import com.evvilor.starthubnation.model.ImageUrl

class UploadImage {


    var statusCode: Int? = null
    var message: String? = null
    var data: ImageUrl? = null
}
