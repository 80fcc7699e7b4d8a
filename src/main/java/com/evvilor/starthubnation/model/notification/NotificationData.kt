/*
 * Mutable holder for one notification record; every field is nullable and starts as null, so a
 * field that is never set stays null.
 */
package com.evvilor.starthubnation.model.notification

import com.evvilor.starthubnation.model.stories.UserId

class NotificationData {
    var _id: String? = null
    var userId: String? = null
    /**
     * Unlike userId, which is a plain String, adminId and byUser hold UserId objects.
     */
    var adminId: UserId? = null
    var type: Int? = null
    var text: String? = null
    var isRead: Boolean? = null
    var isDeleted: Boolean? = null
    var createdOn: Long? = null
    var key: String? = null
    var newsId: String? = null
    var byUser: UserId? = null
    var __v: Int? = null
}
