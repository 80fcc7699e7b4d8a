/*
 * Holds one comment item's _id, commentCount, userId, text and createdOn; as a data class,
 * equality compares all five.
 */
package com.evvilor.starthubnation.model.comment

import com.evvilor.starthubnation.model.stories.UserId

data class DataItem(
    var _id: String? = null,
    var commentCount:Int? = null,
    var userId: UserId?=null,
    var text: String? = null,
    var createdOn: Long? = null
    )
