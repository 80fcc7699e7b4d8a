/*
 * Pairs a status code and message with a nullable list of community entries.
 */
package com.evvilor.starthubnation.model.communitylist

class CommunityListMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<CommunityListData>? = null
}
