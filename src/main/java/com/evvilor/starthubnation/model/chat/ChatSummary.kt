/*
 * Wraps a list of ChatDatum records with a message and status code.
 */
package com.evvilor.starthubnation.model.chat

class ChatSummary {
	var data: List<ChatDatum>? = null
	var message: String? = null
	var statusCode: Int? = null
}
