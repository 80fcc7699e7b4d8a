/*
 * Pairs the notification screen with its presenter: the view requests one page of notifications,
 * and the presenter returns the page through apiSuccess.
 */
package com.evvilor.starthubnation.ui.home.notification

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.notification.NotificationData

/**
 * Notification Module's Contract
 */
interface NotificationContract {

    /**
     * UI events.
     */
    interface Presenter {
        /**
         * pageNo is passed as a String, and showLoader chooses whether a loader is shown during
         * the request.
         */
        fun apiGetNotifications(showLoader: Boolean, pageNo: String)
    }

    /**
     * Callback's
     */
    interface View : BaseView {
        /**
         * data is nullable, so implementations must handle a null page as well as an empty one.
         */
        fun apiSuccess(data: List<NotificationData>?)
    }
}
