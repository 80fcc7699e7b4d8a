/*
 * Mutable event entry whose nullable fields all start as null, so any value left unset stays null.
 */
package com.evvilor.starthubnation.model.eventlisting

import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.communityDetails.Member

class EventListingData {
    var _id: String? = null
    var goingMembers: List<Member>? = null
    /**
     * Stored apart from goingMembers, so it may differ from that list's size.
     */
    var goingCount: Int? = null
    var images: ImageUrl? = null
    var description: String? = null
    var venue: String? = null
    var date: Long? = null
    var name: String? = null
    var myEvent: Boolean? = null
    var isGoing: Boolean? = null
    var isOrganiser: Boolean? = null
}
