/*
 * Wraps a status code, message and one DataInside, all null by default.
 */
package com.evvilor.starthubnation.model.communityDetails

class Data {
    var statusCode: Int?= null
    var message: String?= null
    var data: DataInside? = null

}
