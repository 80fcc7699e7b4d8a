/*
 * Holds one chat message record: sender, text, read and delivery state, and a typing flag.
 */
package com.evvilor.starthubnation.model.chat

/**
 * Every field has a default, so it can be built with no arguments; only isTyping is non-null,
 * starting false.
 */
data class ChatDatum(
		var messageType: Int? = null,
		var _id: String? = null,
		var senderId: SenderId? = null,
		var message: String? = null,
		var sentAt: String? = null,
		var isRead: Boolean? = null,
		var blockByYou: Boolean? = null,
		var readAt: String? = null,
		var isDelivered: Boolean? = null,
		var deliveredAt: String? = null,
		var unReadCount: Int? = null,
		var conversationId: String? = null,
		var isTyping: Boolean = false

)
