/*
 * Links the profile-detail screen and its presenter: the presenter takes string parameter maps to
 * fetch a profile, connect, like or dislike, and load posts, and reports each outcome through the
 * matching nullable View callback.
 */
package com.evvilor.starthubnation.ui.home.profile

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.profiledetail.ProfileData
import com.evvilor.starthubnation.model.stories.StoriesData

import java.util.HashMap

interface ProfileDetailContract {

    interface View : BaseView {
        fun apiSuccess(data: ProfileData?)
        fun apiSuccessLike(data: SignUpData?)
        fun apiSuccessConnect(data: SignUpData?)
        fun apiSuccessPost(data: List<StoriesData>?)
    }

    interface Presenter {
        fun apiGetProfile(map: HashMap<String, String>)
        fun apiConnect(map: HashMap<String, String>)
        fun apiLikeDislike(map: HashMap<String, String>)
        fun apiGetPosts(map: HashMap<String, String>)
    }

}
