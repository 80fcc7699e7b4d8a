/*
 * Sends the two add-post requests asynchronously through the shared Retrofit client and reports
 * each outcome to the attached view. Each call shows the loader before enqueueing. A 2xx response
 * passes the parsed body's data to the view, another status passes the raw error body to apiError,
 * and a transport failure calls apiFaliure. Every branch hides the loader again. Every view call
 * goes through the nullable view with ?., so while it is null all callbacks are skipped.
 */
package com.evvilor.starthubnation.ui.home.members.addstory

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.memebers.MembersMain
import com.evvilor.starthubnation.model.stories.StoriesDataApi
import com.evvilor.starthubnation.model.uploadimage.UploadImage
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddPostPresenter : BasePresenterImpl<AddPostContract.View>(), AddPostContract.Presenter {
    override fun apiUploadImage(map: HashMap<String, RequestBody>) {
        view?.showLoader(true)
        RetrofitClient.api.apiUploadImage(map).enqueue(object : Callback<UploadImage> {
            override fun onResponse(call: Call<UploadImage>?, response: Response<UploadImage>) {
                if (response.isSuccessful) {
                    // A successful response with an empty body still reaches the view, as null.
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                // This runs after both the success and the error branch, so the loader is hidden
                // whatever the status.
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<UploadImage>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

    override fun apiPost(data: StoriesDataApi) {
        view?.showLoader(true)
        // The app token is read from preferences on each call rather than cached, so a token
        // stored later is picked up by the next post.
        RetrofitClient.api.apiPost(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), data).enqueue(object : Callback<MembersMain> {
            override fun onResponse(call: Call<MembersMain>?, response: Response<MembersMain>) {
                if (response.isSuccessful) {
                    view?.apiSuccessPost(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<MembersMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }
}
