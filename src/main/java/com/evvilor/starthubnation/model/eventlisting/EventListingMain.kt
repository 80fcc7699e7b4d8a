/*
 * Wraps a status code, a message and an optional list of event entries.
 */
package com.evvilor.starthubnation.model.eventlisting

class EventListingMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<EventListingData>? = null
}
