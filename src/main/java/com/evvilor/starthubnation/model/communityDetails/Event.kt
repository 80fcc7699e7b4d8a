/*
 * Holds one event's fields; only member is non-null, and it starts as an empty ArrayList.
 */
package com.evvilor.starthubnation.model.communityDetails

import com.evvilor.starthubnation.model.community.Images

class Event {
    var _id: String? = null
    var description: String? = null
    var goingCount: Int? = null
    var name: String? = null
    var venue: String? = null
    var images: Images? = null
    var member: ArrayList<Member> = arrayListOf()
}
