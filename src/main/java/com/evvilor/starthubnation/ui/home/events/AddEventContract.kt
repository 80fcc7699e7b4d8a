/*
 * Defines how the add-event screen and its presenter talk to each other. The presenter accepts
 * image-upload, add-event and community-list requests, and reports each result back through the
 * matching View success callback.
 */
package com.evvilor.starthubnation.ui.home.events

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.communitylist.CommunityListData
import okhttp3.RequestBody

interface AddEventContract {
    interface View: BaseView {
        fun apiSuccess(data: ImageUrl?)
        fun apiSuccessAddEvent(data: SignUpData?)
        fun apiSuccessCommunityList(data: List<CommunityListData>?)
    }

    interface Presenter {
        fun apiUploadImage(map: HashMap<String, RequestBody>)
        fun apiAddEvent(map: HashMap<String, String>)
        fun apiGetCommunity()
    }
}
