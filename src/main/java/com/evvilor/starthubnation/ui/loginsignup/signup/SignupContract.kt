/*
 * Declares the signup screen's contract: the presenter starts registration and branch-list
 * requests, and the view receives each parsed result through its own success callback.
 */
package com.evvilor.starthubnation.ui.loginsignup.signup

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.branchlist.BranchData

import java.util.HashMap

interface SignupContract {
    interface View: BaseView{
        fun apiSuccessBranches(data: List<BranchData>?)
        fun apiSuccess(data: SignUpData?)
    }

    interface Presenter{
        fun apiSignUp(map: HashMap<String, String>)
        fun apiBranchList()
    }
}
