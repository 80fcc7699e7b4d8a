/*
 * Models one chat message with its sender and receiver, send, delivery and read times, and
 * delivery, read and block flags.
 */
package com.evvilor.starthubnation.model.chat

/**
 * Every parameter has a default, so the class can be built with no arguments. All fields are
 * nullable except answerType and questionType, which start as empty strings. Equality and copy
 * cover all sixteen properties, and both sender and receiver use SenderId.
 */
data class ChatConversationDatum(var _id: String? = null,
                                 var senderId: SenderId? = null,
                                 var receiverId: SenderId? = null,
                                 var message: String? = null,
                                 var sentAt: String? = null,
                                 var conversationId: String? = null,
                                 var deliveredAt: String? = null,
                                 var isDelivered: Boolean? = null,
                                 var isRead: Boolean? = null,
                                 var blockByYou: Boolean? = null,
                                 var readAt: String? = null,
                                 var createdOn: Long? = null,
                                 var isOwnMessage: Boolean? = null,
                                 var answerType: String = "",
                                 var questionType: String = "",
                                 var messageType: Int? = null)
