/*
 * Pairs the fragment with its presenter. The presenter loads one page of stories for an event or
 * sends a like/dislike map, and the view receives the resulting story list or like response.
 */
package com.evvilor.starthubnation.ui.home.members.story

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.stories.StoriesData

interface StoriesContract {

    interface View: BaseView {
        fun apiSuccess(data: List<StoriesData>?)
        fun apiSuccessLike(data: SignUpData?)
    }

    interface Presenter {

        /**
         * pageNo carries the page number as a string.
         */
        fun apiGetPosts(isRefreshing: Boolean, pageNo: String, eventId: String)
        fun apiLikeDislike(map :HashMap<String,String>)


    }
}
