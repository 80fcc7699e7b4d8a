/*
 * Mutable holder for sign-up data that SignUp carries as its data field. Every field is nullable
 * and starts as null except one flag. It groups profile text, counters, approval flags, two image
 * references and a BranchData.
 */
package com.evvilor.starthubnation.model

import com.evvilor.starthubnation.model.branchlist.BranchData

class SignUpData {



    var _id: String? = null
    /**
     * coverImage and imageUrl share the ImageUrl type, so each has its own original and thumbnail.
     */
    var coverImage: ImageUrl? = null
    var countryCode: String? = null
    var status: Int? = null
    var newsCount: Int? = null
    var showPackageList:Boolean? = null
    var imageUrl: ImageUrl? = null
    /**
     * Nested lists need two indexes to reach an item, as in newArray?.get(0)?.get(1).
     */
    var newArray: ArrayList<ArrayList<NewArray>>? = null

    var privacyPolicy: String? = null
    var aboutUs: String? = null
    var contactUs: String? = null

    var isApproved: Boolean? = null
    var isBlocked: Boolean? = null
    var eventsCount: Int? = null
    var memberCount: Int? = null
    var meetingCount: Int? = null
    var productCount: Int? = null
    var jobsCount: Int? = null
    var unreadCount: Int? = null
    var orderCount: Int? = null

    var deviceType: String? = null
    var deviceToken: String? = null
    var headLine: String? = null
    var key: String? = null
    var website: String? = null
    var youtubeLink: String? = null
    var password: String? = null
    var adminMsg: String? = null
    var admin: String? = null
    var description: String? = null

    var businessName: String? = null
    var userName: String? = null
    var email: String? = null
    var designation: String? = null
    var phoneNumber: String? = null
    /**
     * This is the only floating-point number here; the other numeric fields are Int.
     */
    var totalAmount: Double? = null
    var __v: Int? = null
        var branchId: BranchData? = null
        var accessToken: String? = null
        var message: String? = null
        /**
         * Unlike every other property in this class, this one is non-null and starts false, so
         * reading it needs no null check.
         */
        var getNotifications: Boolean = false


}
