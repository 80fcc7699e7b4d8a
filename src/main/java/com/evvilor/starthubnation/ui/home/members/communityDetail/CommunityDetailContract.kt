package com.evvilor.starthubnation.ui.home.members.communityDetail

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.communityDetails.DataInside
import java.util.HashMap

interface CommunityDetailContract {

    interface View : BaseView {

        fun apiSuccess(data: DataInside?)
        fun apiSuccessLeave()


    }

    interface Presenter {
        /**
         * When showLoader is true the loading dialog is shown for the request; id names the
         * community to load.
         */
        fun apiGetDetails(showLoader: Boolean, id: String)
        fun apiLeaveCommunity(map: HashMap<String, String>)

    }

}
