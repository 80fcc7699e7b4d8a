/*
 * Holds shared constants: the server base path, intent-extra and preference key names used by
 * splash and push handling, integer codes for notification types and requests, and keys sent with
 * the version check. SplashActivity compares push types as strings, so MESSAGE_TYPE and ADMIN_MSG
 * appear there as "7" and "8".
 */
package com.evvilor.starthubnation.utils

object AppConstants {
    const val BASE_PATH = "http://203.0.113.10:8002/"

    const val REG_ID = "deviceToken"
    const val PUSH_TYPE = "type"
    const val PUSH_ID = "id"
    const val PUSH_TITLE = "msg"
    const val MESSAGE_TYPE = 7
    const val ADMIN_MSG = 8
    const val ADMIN_MSG_PRIORITY = 9
    const val REQUEST_ACCEPT = 10
    const val EVENT_INVITE = 11
    const val ACCEPT_EVENT_INVITE = 12
    const val EVENT_ADMIN = 13
    const val NEW_EVENT_ADDED = 14
    const val JOIN_LEAVE_COMMUNITY = 15
    const val PUSH_COMMENT = 16
    const val BOOKING_START = 17
    const val LIKE = 3
    const val JOB = 4
    const val NEWS = 5
    const val PROFILE_APPROVED = 6
    const val NEWUSER = 1
    const val ORDER = 2

    val USER_ID = "userId"
    val SENT_AT = "sentAt"
    val RECEIVER_ID = "receiverId"
    val MESSAGETYPE = "messageType"
    val SENDER_ID = "senderId"
    val MESSAGE = "message"
    val APP_TOKEN = "app_token"
    val APP_POLICY = "app_policys"
    val USER_DATA = "user"
    val LOGIN_STATUS = "status"
    /**
     * The quoted 'T' and 'Z' are literal characters in a SimpleDateFormat-style pattern, so Z is
     * matched as text, not read as a time zone.
     */
    val DATE_FORMAT_BACKEND = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    const val APP_PLAYSTORE = "https://play.google.com/store/apps/details?id=com.evvilor.starthubnation"

    const val REQ_CODE_CAMERA_IMAGE = 101
    const val REQ_CODE_GALLERY_IMAGE = 100
    const val MY_PERMISSIONS_REQUEST_STORAGE = 20

    const val USER_KEY = "YOUR_USER_KEY"

    const val merchant_Key = "YOUR_MERCHANT_KEY"
    const val merchant_SALT = "YOUR_MERCHANT_SALT"
    const val merchant_ID = "YOUR_MERCHANT_ID"
    const val debug_more = false
}
