/*
 * Pairs the single-post screen's presenter with its view. Each presenter call starts one request
 * (comments, a new comment, the post itself, or a like or dislike), and its result returns on the
 * matching View callback. Loader and error callbacks come from BaseView.
 */
package com.evvilor.starthubnation.ui.home.notification.singlepost

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.comment.DataItem
import com.evvilor.starthubnation.model.stories.StoriesData

import java.util.HashMap

interface SinglePostContract {

    interface Presenter {
        fun apiGetComments(map: HashMap<String, String>)
        fun apiPostComment(newsId: String, text: String)
        fun apiGetSinglePost(postId: String)
        fun apiLikeDislike(map: HashMap<String, String>)
    }

    interface View : BaseView {

        fun apiSuccess(data: List<DataItem>?)
        fun apiSuccessPostComment(data: DataItem?)
        /**
         * This overload differs from the comment-list apiSuccess only by parameter type, so the
         * compiler picks between them from the argument's static type.
         */
        fun apiSuccess(data: StoriesData?)
        fun apiSuccessLike(data: SignUpData?)

    }
}
