/*
 * Wraps a status code, a message and a nullable list of MyBookingData entries.
 */
package com.evvilor.starthubnation.model.mybookings

class MyBookingMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<MyBookingData>? = null
}
