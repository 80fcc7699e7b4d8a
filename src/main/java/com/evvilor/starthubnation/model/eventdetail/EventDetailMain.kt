/*
 * Carries a status code, message and a single nullable event detail.
 */
package com.evvilor.starthubnation.model.eventdetail

class EventDetailMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: EventDetailData? = null
}
