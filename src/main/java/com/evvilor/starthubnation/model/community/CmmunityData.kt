/*
 * Holds one community's fields; the flags default to null, while images and the three lists start
 * non-null and empty.
 */
package com.evvilor.starthubnation.model.community

class CmmunityData {
    var _id: String? = null
    var name: String? = null
    var description: String? = null
    var key: String? = null
    var __v: Int? = null

    var myCommunity: Boolean? = null
    var isBlocked: Boolean?= null
    var images: Images = Images()

    /**
     * These lists hold Any, so their elements carry no static type.
     */
    var events: List<Any> = mutableListOf()
    var member: List<Any> = mutableListOf()
    var leaveMember: List<Any> = mutableListOf()

}
