/*
 * Holds one user profile as mutable properties, nearly all nullable and starting as null, so any
 * of them may be unset after construction; the profile's posts are kept as a list of StoriesData.
 */
package com.evvilor.starthubnation.model.profiledetail

import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.stories.StoriesData

class ProfileData {

    var _id: String? = null
    var imageUrl: ImageUrl? = null
    var deviceType: String? = null
    var key: String? = null

    var registerOn: Long? = null
    var userName: String? = null
    var headLine: String? = null
    var website: String? = null
    var email: String? = null

    var posts: List<StoriesData>? = null

    var admin: String? = null
    var youtubeLink: String? = null
    var businessName: String? = null
    var designation: String? = null
    var description: String? = null
    var countryCode: String? = null
    var phoneNumber: String? = null
    var isApproved: Boolean? = null
    /**
     * Unlike the flags around it, status is non-null and starts at 0, so an unset status reads as
     * 0 rather than null.
     */
    var status: Int = 0
    var isBlocked: Boolean? = null
    var isDeleted: Boolean? = null
    var senderId: String? = null
    var isAppoved: Boolean? = null
    var __v: Int? = null
}
