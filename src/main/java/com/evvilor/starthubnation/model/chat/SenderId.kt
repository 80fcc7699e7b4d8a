/*
 * Describes a message's sender: id, last-seen time, online flag, image and user name, all
 * nullable.
 */
package com.evvilor.starthubnation.model.chat

import com.evvilor.starthubnation.model.ImageUrl

data class SenderId(
		var _id: String? = null,
		var lastSeen: String? = null,
		var isOnline: Boolean? = null,
		var imageUrl: ImageUrl? = null,
		var userName: String? = null

)
