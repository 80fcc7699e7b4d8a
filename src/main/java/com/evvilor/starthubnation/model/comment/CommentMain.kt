/*
 * Wraps a status code, message and list of comment items, all null by default.
 */
package com.evvilor.starthubnation.model.comment

class CommentMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<DataItem>?=null
}
