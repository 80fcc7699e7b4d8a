/*
 * Contact details, profile image and QR code link, each nullable and initially null.
 */
package com.evvilor.starthubnation.model.generateqr

import com.evvilor.starthubnation.model.ImageUrl

class QRData {
    var name: String? = null
    var email: String? = null
    var phoneNumber: String? = null
    var imageUrl: ImageUrl? = null
    var qrCodeUrl: String? = null
}
