/*
 * Defines both sides of member search. The view receives member lists and connect results, and the
 * presenter takes parameter maps for searching and connecting.
 */
package com.evvilor.starthubnation.ui.home.members.innermembers.search

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.memebers.MembersData

interface SearchContract {
    interface View : BaseView{
        fun apiSuccess(data: List<MembersData>?)
        fun apiSuccessConnect(data: SignUpData?)
    }
    interface Presenter{
        fun apiGetMembers(map: HashMap<String,String>)
        fun apiConnect(map: HashMap<String,String>)
    }
}
