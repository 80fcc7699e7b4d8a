/*
 * Pairs a view that receives fetched communities through apiSuccess with a presenter that fetches
 * them for a userId, optionally showing a loader.
 */
package com.evvilor.starthubnation.ui.home.members.communitylist

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.community.CmmunityData

interface CommunityContract {
    interface View : BaseView {
        fun apiSuccess(data: List<CmmunityData?>?)
    }

    interface Presenter {
        fun apiGetCommunities(showLoader: Boolean, userId: String)
    }
}
