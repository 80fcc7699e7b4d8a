/*
 * Wraps a status code, a message and an optional list of MeetingData.
 */
package com.evvilor.starthubnation.model.meeting

class MeetingMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<MeetingData>? = null
}
