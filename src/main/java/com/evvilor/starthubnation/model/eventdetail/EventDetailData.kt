/*
 * Holds the details of one event: schedule, venue, counts, admins, going members, cover posts and
 * per-viewer flags, reusing member, story and image types from other model packages.
 */
package com.evvilor.starthubnation.model.eventdetail

import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.communityDetails.Member
import com.evvilor.starthubnation.model.memebers.MembersData
import com.evvilor.starthubnation.model.stories.StoriesData

class EventDetailData {
    var __v: Int? = null
    var _id: String? = null
    var addPost: Boolean? = null
    var admins: List<MembersData>? = null
    var communityId: String? = null
    var coverPost: List<StoriesData>? = null
    var createdOn: Long? = null
    var date: Long? = null
    var description: String? = null
    var eventType: String? = null
    /**
     * goingCount is held apart from goingMembers, and nothing in this class keeps the two in step.
     */
    var goingCount: Int? = null
    var goingMembers: List<Member>? = null
    var images: ImageUrl? = null
    var isBlocked: Boolean? = null
    var isDeleted: Boolean? = null
    var isEditable: Boolean? = null
    var key: String? = null
    var msg: String? = null
    var myStatus: String? = null
    var name: String? = null
    var venue: String? = null
}
