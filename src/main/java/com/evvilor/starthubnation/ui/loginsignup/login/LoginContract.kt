/*
 * Pairs a login presenter, which takes request fields as a string map, with a view that receives
 * the returned sign-up data.
 */
package com.evvilor.starthubnation.ui.loginsignup.login

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData
import java.util.HashMap

interface LoginContract {
    interface Presenter {
        fun loginApi(map: HashMap<String, String>)
    }

    interface View : BaseView {
        fun apiSuccess(data: SignUpData?)
    }
}
