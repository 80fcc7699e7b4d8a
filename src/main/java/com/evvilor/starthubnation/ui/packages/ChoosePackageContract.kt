/*
 * Declares the package-selection screen's contract: the presenter fetches a branch's packages, the
 * branch list, and bookings, and the view gets one success callback per request.
 */
package com.evvilor.starthubnation.ui.packages

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.branchlist.BranchData
import com.evvilor.starthubnation.model.displaypackages.PackagesData

import java.util.HashMap

interface ChoosePackageContract {
    interface View: BaseView{
        fun apiSuccess(data: List<PackagesData>?)
        fun apiSuccessBranches(data: List<BranchData>?)
        /**
         * A booking reply is delivered as SignUpData, the same model the signup flow returns.
         */
        fun apiBookSuccess(data: SignUpData?)
    }

    interface Presenter{
        fun apiPackages(branchId: String)
        fun apiBranchList()
        fun apiBookPackage(map:HashMap<String,String>)
    }
}
