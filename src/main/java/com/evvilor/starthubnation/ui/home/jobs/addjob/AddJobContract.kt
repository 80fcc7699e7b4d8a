/*
 * Declares the add-job screen's contract. The presenter submits a job as a string map and asks for
 * branches, and the view receives member and branch lists, either of which may be null.
 */
package com.evvilor.starthubnation.ui.home.jobs.addjob

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.branchlist.BranchData
import com.evvilor.starthubnation.model.memebers.MembersData

interface AddJobContract {

    interface View : BaseView {
        fun apiSuccess(data: List<MembersData>?)
        fun apiSuccessBranches(data : List<BranchData>?)
    }

    interface Presenter {
        fun apiAddJob(map:HashMap<String,String>)
        fun apiBranchList()
    }
}
