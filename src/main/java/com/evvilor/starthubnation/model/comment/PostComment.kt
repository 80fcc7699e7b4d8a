/*
 * Wraps a status code, message and a single DataItem, all null by default.
 */
package com.evvilor.starthubnation.model.comment

class PostComment {
    var statusCode: Int? = null
    var message: String? = null
    var data:DataItem?=null
}
