package com.evvilor.starthubnation.ui.home.members.innermembers

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.branchlist.BranchData
import com.evvilor.starthubnation.model.memebers.MembersData

import java.util.ArrayList
import java.util.HashMap

/**
 * Each View callback answers one Presenter request: apiGetMembers, apiGetMembersFilter and
 * apiConnect.
 */
interface MemberContract {

    interface View : BaseView {
        fun apiSuccess(data: List<MembersData>?)

        fun apiSuccessFilter(data: List<MembersData>?)

        fun apiSuccessConnect(data: SignUpData?)
    }

    interface Presenter {
        /**
         * showLoader shows the blocking loader; pageNo is the page number as text; an empty
         * selectedList sends no branch ids.
         */
        fun apiGetMembers(showLoader: Boolean, pageNo: String, selectedList: ArrayList<BranchData>)

        fun apiGetMembersFilter(filter: String)

        fun apiConnect(map: HashMap<String, String>)
    }
}
