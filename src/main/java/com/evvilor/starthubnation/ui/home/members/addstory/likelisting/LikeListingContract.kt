/*
 * Pairs a presenter that takes the request parameters with a view that receives the member list of
 * people who liked a post.
 */
package com.evvilor.starthubnation.ui.home.members.addstory.likelisting

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.memebers.MembersData

interface LikeListingContract {

    interface Presenter {

        fun apiGetMembers(map: java.util.HashMap<String, String>)
    }

    interface View : BaseView {

        fun apiSuccess(data: List<MembersData>?)
    }
}
