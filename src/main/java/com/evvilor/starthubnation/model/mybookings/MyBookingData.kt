/*
 * Holds one booking's details, with a nested AmenitiyId, start and end time strings, and the date
 * split into day, month and year numbers.
 */
package com.evvilor.starthubnation.model.mybookings

class MyBookingData {
    var _id: String? = null
    var amenitiyId: AmenitiyId? = null
    var message: String? = null
    var createdOn: Long? = null
    var startTime: String? = null
    var endTime: String? = null
    var bookingId: String? = null
        /**
         * Only code inside this class can assign bookingId.
         */
        private set
    var day: Int?=null
    var month: Int?=null
    var year: Int?=null
    var amountPaid: String? = null
    var isDeleted: Boolean? = null
    var cronTime: Long? = null
}
