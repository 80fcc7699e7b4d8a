/*
 * Holds one member's profile fields; all are nullable except status and isSelected, which default
 * to 0 and false.
 */
package com.evvilor.starthubnation.model.memebers

import com.evvilor.starthubnation.model.ImageUrl

class MembersData {
    var status: Int=0
    var _id: String? = null
    var userName: String? = null
    var imageUrl: ImageUrl? = null
    var designation: String? = null
    var businessName: String? = null
    var description: String? = null
    var senderId: String? = null
    /**
     * Starts false on each new instance; nothing here changes it.
     */
    var isSelected: Boolean = false
}
