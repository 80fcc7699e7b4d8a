/*
 * Declares the contract for the add or edit community screen: the presenter starts image-upload
 * and edit calls, and the view receives the uploaded image URLs and the edit result.
 */
package com.evvilor.starthubnation.ui.home.members.addcommunity

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData

import java.util.HashMap

interface AddCommunityContract {

    interface Presenter {
        fun apiUploadImage(map: HashMap<String, okhttp3.RequestBody>)
        fun apiEditCommunity(map: HashMap<String, String>)
        fun apiCommunity()
    }

    interface View : BaseView {
        fun apiSuccess(data: ImageUrl?)
        fun apiSuccessCommunity(data: SignUpData?)
        fun apiSuccessCommunity()
    }
}
