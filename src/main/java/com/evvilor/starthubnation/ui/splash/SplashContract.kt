/*
 * Pairs the splash screen's callbacks with the presenter's version check, which takes request
 * parameters as a string map.
 */
package com.evvilor.starthubnation.ui.splash

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData

interface SplashContract {
    interface View : BaseView {
        fun apiSuccess(data: SignUpData?)
    }

    interface Presenter {
        fun checkVersion(map:HashMap<String,String>)
    }
}
