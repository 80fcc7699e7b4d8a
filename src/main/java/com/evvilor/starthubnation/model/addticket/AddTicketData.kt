/*
 * Holds one ticket's fields, all nullable: a TitleId reference, the ticket number, status,
 * description, an ImageUrl and two flags.
 */
package com.evvilor.starthubnation.model.addticket

import com.evvilor.starthubnation.model.ImageUrl

class AddTicketData {
    var titleId: TitleId? = null
    var ticketNumber: String? = null
    var status: Int? = null
    var description: String? = null
    var key: String? = null
    var imageUrl: ImageUrl? = null
    var _id: String? = null
    /**
     * A Long, so it can hold values past the Int range that status and __v allow.
     */
    var createdOn: Long? = null

    var isBlocked: Boolean? = null
    var isDeleted: Boolean? = null
    var __v: Int? = null
}
