/*
 * Declares the add-post presenter and view pair: the presenter posts a story payload or uploads a
 * multipart map of request bodies, and the view receives an image URL or member list.
 */
package com.evvilor.starthubnation.ui.home.members.addstory

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.memebers.MembersData
import com.evvilor.starthubnation.model.stories.StoriesDataApi

import java.util.HashMap

import okhttp3.RequestBody

interface AddPostContract {
    interface Presenter {
        fun apiPost(data: StoriesDataApi)
        fun apiUploadImage(map: HashMap<String, RequestBody>)
    }

    interface View : BaseView {
        fun apiSuccess(data: ImageUrl?)
        fun apiSuccessPost(data: List<MembersData>?)
    }
}
