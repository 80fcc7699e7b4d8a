/*
 * Pairs the change-password presenter, which takes a map of request fields, with a view that
 * receives the returned profile data on success.
 */
package com.evvilor.starthubnation.ui.home.navigationdrawer.orderhistory.changepassword

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.profiledetail.ProfileData

import java.util.HashMap

interface ChangePasswordContract {
    interface Presenter {
        fun apiChangePassword(map : HashMap<String,String>)
    }
    interface View : BaseView {
        fun apiSuccess(data: ProfileData?)
    }
}
