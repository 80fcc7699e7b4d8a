/*
 * Wraps a status code, a message and a nullable list of NotificationData records.
 */
package com.evvilor.starthubnation.model.notification

class NotificationMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<NotificationData>? = null
}
