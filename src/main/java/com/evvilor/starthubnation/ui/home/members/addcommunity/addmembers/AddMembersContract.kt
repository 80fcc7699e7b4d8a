/*
 * Splits the add-members screen into a presenter that sends each request and a view that gets each
 * outcome through a callback.
 */
package com.evvilor.starthubnation.ui.home.members.addcommunity.addmembers

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.memebers.MembersData

interface AddMembersContract {
    interface View : BaseView {
        fun apiSuccessInviteMembers()
        fun apiSuccessJoin()
        fun apiSuccessCommunity(data: SignUpData?)
        fun apiAddTeamSuccess(data: SignUpData?)
        /**
         * The member list can arrive as null, so an implementation must handle null as well as an
         * empty list.
         */
        fun apiSuccessMember(data: List<MembersData>?)
        fun apiSuccessAdmins()
    }

    /**
     * Every request takes its parameters as a string-to-string map.
     */
    interface Presenter {
        fun apiAddCommunity(map: HashMap<String, String>)
        fun apiAddMember(map: HashMap<String, String>)
        fun apiLeaveCommunity(map: HashMap<String, String>)
        fun apiInviteMembers(map: HashMap<String, String>)
        fun apiGetMyMembers(map: HashMap<String, String>)
        fun apiAddAdmins(map: HashMap<String, String>)
    }
}
