/*
 * Fixes what the edit-profile screen and presenter exchange: string fields to save, returning
 * SignUpData, and multipart RequestBody parts to upload, returning an ImageUrl.
 */
package com.evvilor.starthubnation.ui.home.profile.editprofile

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData

import java.util.HashMap

import okhttp3.RequestBody

interface EditProfileContract {

    interface View : BaseView {
        fun apiSuccess(data: SignUpData?)
        fun apiSuccessImage(data: ImageUrl?)
    }

    interface Presenter {
        fun apiEditProfile(map: HashMap<String, String>)
        fun apiUploadImage(map: HashMap<String, RequestBody>)
    }

}
