/*
 * Builds the request maps for loading story pages and for liking or disliking, and sends each one
 * asynchronously through Retrofit with the stored app token. Each call routes its result to the
 * attached view: body data on a 2xx reply, the error body on any other status, and apiFaliure when
 * the call itself fails. The loader is hidden on every path. Callbacks reach the view through
 * view?., so a reply that arrives after detachView is dropped.
 */
package com.evvilor.starthubnation.ui.home.members.story

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.stories.StoriesMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoriesPresenter : BasePresenterImpl<StoriesContract.View>(), StoriesContract.Presenter {
    /**
     * pageNo carries the page number as text. eventId is sent only when non-empty. The token
     * falls back to "" when none is stored.
     */
    override fun apiGetPosts(isRefreshing: Boolean, pageNo: String, eventId: String) {
        val hashMap = HashMap<String, String>()
        hashMap["key"] = "YOUR_API_KEY"
        hashMap["pageNo"] = pageNo
        if(eventId.isNotEmpty())
        {
            hashMap["eventId"] = eventId
        }
        // enqueue returns at once; the callbacks below run when the call finishes.
        RetrofitClient.api.apiGetPost(PrefsManager.get()
                .getString(AppConstants.APP_TOKEN, ""), hashMap).enqueue(object : Callback<StoriesMain> {
            override fun onFailure(call: Call<StoriesMain>?, t: Throwable?) {
                view?.showLoader(isLoading = false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<StoriesMain>?, response: Response<StoriesMain>) {
                // isSuccessful covers 2xx codes only. A null body passes null data, which on page
                // zero makes the fragment show its empty state.
                if (response.isSuccessful) {
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(isLoading = false)
            }
        })
    }

    /**
     * The map comes from the fragment, already holding key, newsId and status.
     */
    override fun apiLikeDislike( map: java.util.HashMap<String, String>) {
        RetrofitClient.api.apiLikeDislike(PrefsManager.get().getString(AppConstants.APP_TOKEN,"") ,map).enqueue(object : Callback<SignUp> {
            override  fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.showLoader(isLoading = false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                if (response.isSuccessful) {
                    view?.apiSuccessLike(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                // The loader is hidden after both the success and the error branch.
                view?.showLoader(isLoading = false)
            }
        })
    }

}
