package com.evvilor.starthubnation.ui.home

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData

/**
 * Pairs the home screen presenter with its view; each Presenter call answers through the matching
 * View callback.
 */
interface HomeContract {

    interface Presenter {
        /**
         * showLoader chooses whether the loader is shown while the request runs.
         */
        fun apiHomeData(showLoader:Boolean)
        fun apiOnOffNotification(status:Boolean)
        fun apiLogout()
    }

    interface View : BaseView {
        /**
         * data is null when a successful response has no body.
         */
        fun apiSuccess(data: SignUpData?)
        fun apiSuccessOnOff(data: SignUpData?)
        fun apiSuccessLogout()
    }
}
