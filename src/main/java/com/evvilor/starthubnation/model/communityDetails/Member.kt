/*
 * Holds one member's userName, _id and imageUrl, each null by default.
 */
package com.evvilor.starthubnation.model.communityDetails

import com.evvilor.starthubnation.model.ImageUrl

class Member {
    var userName: String? = null
    var _id: String? = null
    var imageUrl: ImageUrl? = null
}
