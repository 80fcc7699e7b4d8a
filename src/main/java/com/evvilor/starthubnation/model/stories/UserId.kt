/*
 * Holds a user's profile fields, all null until set, and StoriesData uses it for both userId and
 * adminId.
 */
package com.evvilor.starthubnation.model.stories

import com.evvilor.starthubnation.model.ImageUrl

class UserId {


    var userName: String? = null
    var name: String? = null
    var designation: String? = null
    var description: String? = null
    var email: String? = null
    var businessName: String? = null
    var imageUrl: ImageUrl? = null
    var _id: String? = null
}
