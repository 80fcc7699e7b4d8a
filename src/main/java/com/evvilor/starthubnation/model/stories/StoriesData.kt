/*
 * Holds one item's fields as mutable properties that start as null, except the few given defaults
 * below.
 */
package com.evvilor.starthubnation.model.stories

import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.comment.DataItem

import java.util.ArrayList

class StoriesData {


    var isBlocked: Boolean? = null
    var isApproved: Boolean? = null
    var isDeleted: Boolean? = null
    var adminId: UserId? = null
    var createdOn: Long? = null
    var link: String? = null
    var description: String? = null
    var title: String? = null
    var image: ImageUrl? = null
    var __v: Int? = null
    var type: Int? = null
    var _id: String? = null
    var likeCount: Int? = null
    /**
     * Starts at 0 and is non-null, unlike likeCount, so reads need no null check.
     */
    var commentCount: Int=0
    var isLiked: Boolean? = null
    var userId: UserId? = null
    var key: String? = null
    var isEdit: Boolean? = null
    /**
     * Starts as an empty list and is kept apart from the single nullable image field above.
     */
    var images: ArrayList<ImageUrl> = ArrayList()

    var comment: DataItem = DataItem()

}
