/*
 * Wraps a status code, a message and a nullable list of MembersData entries.
 */
package com.evvilor.starthubnation.model.memebers

class MembersMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<MembersData>? = null
}
