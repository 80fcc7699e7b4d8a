/*
 * Pairs a presenter that requests plan packages for a branch, renews a package and fetches
 * branches with a view that receives each result as a nullable payload.
 */
package com.evvilor.starthubnation.ui.home.myplans

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.branchlist.BranchData
import com.evvilor.starthubnation.model.displaypackages.PackagesData
import java.util.HashMap

interface MyPlansContract {
    interface Presenter {
        fun apiPackages(branchId: String)
        fun apiRenewPackage(map: HashMap<String, String>)
        fun apiBranchList()
    }

    interface View: BaseView {
        /**
         * Each success callback may be passed null, so implementers must handle a missing payload.
         */
        fun apiSuccess(data: List<PackagesData>?)
        fun apiRenewSuccess(data: SignUpData?)
        fun apiSuccessBranches(data: List<BranchData>?)
    }
}
