/*
 * Wraps a status code, a message and a nullable list of MyTeamData entries.
 */
package com.evvilor.starthubnation.model.myteam

class MyTeamMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<MyTeamData>? = null
}
