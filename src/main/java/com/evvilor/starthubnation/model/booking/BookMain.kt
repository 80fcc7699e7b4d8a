/*
 * Holds a status code and message, both nullable, with one MyBookingData payload.
 */
package com.evvilor.starthubnation.model.booking

import com.evvilor.starthubnation.model.mybookings.MyBookingData

class BookMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: MyBookingData? = null
}
