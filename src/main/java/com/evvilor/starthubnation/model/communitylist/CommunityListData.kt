/*
 * Holds one community entry: an identifier and a name, both nullable.
 */
package com.evvilor.starthubnation.model.communitylist

class CommunityListData {
    var _id: String? = null
    var name: String? = null
}
