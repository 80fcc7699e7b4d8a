/*
 * Pairs a forgot-password view, which adds a success callback to BaseView, with a presenter taking
 * one email.
 */
package com.evvilor.starthubnation.ui.loginsignup.forgotpassword

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData

interface ForgotPasswordContract {
    interface View : BaseView {
        fun apiSuccess(data: SignUpData?)
    }

    interface Presenter {
        fun apiForgot(email: String)
    }
}
