/*
 * Pairs a status code and message with a nullable list of ChatConversationDatum entries.
 */
package com.evvilor.starthubnation.model.chat

class ChatConversationMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<ChatConversationDatum>? = null
}
