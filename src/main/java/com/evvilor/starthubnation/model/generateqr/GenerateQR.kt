/*
 * Pairs a status code and message with one optional QRData payload.
 */
package com.evvilor.starthubnation.model.generateqr

class GenerateQR {
    var statusCode: Int? = null
    var message: String? = null
    var data: QRData? = null
}
