/*
 * Holds one community's details, with typed event and member lists that start empty.
 */
package com.evvilor.starthubnation.model.communityDetails

import com.evvilor.starthubnation.model.community.Images
import com.evvilor.starthubnation.model.eventlisting.EventListingData

class DataInside {
    var _id: String? = null
    var name: String? = null
    var description: String? = null
    var key: String? = null
    var __v: Int? = null

    /**
     * Both flags default to true rather than null, so an unset value reads as true.
     */
    var isMyCommunity: Boolean = true
    var isMember: Boolean = true
    var isDeleted: Boolean? = null
    var isBlocked: Boolean? = null

    var images: Images = Images()

    /**
     * Events use EventListingData, not the Event class in this package.
     */
    var events: List<EventListingData> = mutableListOf()
    var member: List<Member> = mutableListOf()
}
