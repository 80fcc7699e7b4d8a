/*
 * Sends profile edits and image uploads through asynchronous Retrofit calls and reports back to
 * the attached view. Each call shows the loader first and hides it whatever the outcome: success
 * passes the body's data to the view, which may be null if the body is empty; an HTTP error passes
 * the error body to apiError; and a request failure calls apiFaliure. If no view is attached,
 * these calls are skipped.
 */
package com.evvilor.starthubnation.ui.home.profile.editprofile

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.uploadimage.UploadImage
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfilePresenter : BasePresenterImpl<EditProfileContract.View>(),
    EditProfileContract.Presenter {

    override fun apiEditProfile(map: HashMap<String, String>) {
        view?.showLoader(true)
        // The saved token is sent with the edited fields, falling back to an empty string when
        // none is stored.
        RetrofitClient.api.apiEditProfile(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            map
        )
            .enqueue(object : Callback<SignUp> {
                override fun onResponse(
                    call: Call<SignUp>?, response:
                    Response<SignUp>
                ) {
                    if (response.isSuccessful) view?.apiSuccess(response.body()?.data)
                    else view?.apiError(response.errorBody())
                    view?.showLoader(false)
                }

                override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }
            })
    }

    override fun apiUploadImage(map: HashMap<String, RequestBody>) {
        view?.showLoader(true)
        // Only the multipart map is passed here; unlike apiEditProfile, no stored token goes with
        // the upload.
        RetrofitClient.api.apiUploadImage(map)
            .enqueue(object : Callback<UploadImage>{
                override fun onResponse(call: Call<UploadImage>?, response: Response<UploadImage>) {
                    // The uploaded image's ImageUrl is taken from the body's data field and passed
                    // to apiSuccessImage.
                    if (response.isSuccessful) view?.apiSuccessImage(response.body()?.data)
                    else view?.apiError(response.errorBody())
                    view?.showLoader(false)
                }

                override fun onFailure(call: Call<UploadImage>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }

            })


    }

}
