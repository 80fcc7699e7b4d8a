/*
 * Turns each profile-detail request into an asynchronous Retrofit call carrying the token saved in
 * preferences, then routes the result to the attached view. Every method follows the same path:
 * enqueue the call, hand the response body's data to one specific success callback, send the error
 * body to apiError on an HTTP error, and call apiFaliure when the request itself fails, hiding the
 * loader in each outcome. The view is read as nullable, so if none is attached when a response
 * arrives, those callbacks are skipped.
 */
package com.evvilor.starthubnation.ui.home.profile

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.profiledetail.ProfileMain
import com.evvilor.starthubnation.model.stories.StoriesMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileDetailPresenter : BasePresenterImpl<ProfileDetailContract.View>(),
    ProfileDetailContract.Presenter {

    override fun apiGetProfile(map: HashMap<String, String>) {
        view?.showLoader(true)
        // If no token has been saved, the empty-string default is sent in its place.
        RetrofitClient.api.apiGetProfile(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            map
        )
            .enqueue(object : Callback<ProfileMain> {
                override fun onResponse(
                    call: Call<ProfileMain>?, response:
                    Response<ProfileMain>
                ) {
                    // A successful response can still have no body, so the view may receive null
                    // data.
                    if (response.isSuccessful) view?.apiSuccess(response.body()?.data)
                    else view?.apiError(response.errorBody())
                    // The loader is hidden only after the result callback, so it is still showing
                    // while apiSuccess or apiError runs.
                    view?.showLoader(false)
                }

                override fun onFailure(call: Call<ProfileMain>?, t: Throwable?) {
                    // On failure the order is reversed: the loader is hidden before apiFaliure is
                    // reported.
                    view?.showLoader(false)
                    view?.apiFaliure()
                }
            })
    }

    override fun apiConnect(map: HashMap<String, String>) {
        view?.showLoader(true)
        RetrofitClient.api.apiConnect(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            map
        )
            .enqueue(object : Callback<SignUp> {
                override fun onResponse(
                    call: Call<SignUp>?, response:
                    Response<SignUp>
                ) {
                    if (response.isSuccessful) view?.apiSuccessConnect(response.body()?.data)
                    else view?.apiError(response.errorBody())
                    view?.showLoader(false)
                }

                override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }
            })
    }

    /**
     * This request never turns the loader on, yet both of its callbacks still send
     * showLoader(false).
     */
    override fun apiLikeDislike(map: HashMap<String, String>) {
         RetrofitClient.api.apiLikeDislike(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            map
        )
            .enqueue(object : Callback<SignUp> {
                override fun onResponse(
                    call: Call<SignUp>?, response:
                    Response<SignUp>
                ) {
                    if (response.isSuccessful) view?.apiSuccessLike(response.body()?.data)
                    else view?.apiError(response.errorBody())
                    view?.showLoader(false)
                }

                override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }
            })
    }

    /**
     * The posts result arrives as a nullable list of StoriesData, which is passed to
     * apiSuccessPost without checks.
     */
    override fun apiGetPosts(map: HashMap<String, String>) {
        view?.showLoader(true)
        RetrofitClient.api.apiGetPost(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            map
        )
            .enqueue(object : Callback<StoriesMain> {
                override fun onResponse(
                    call: Call<StoriesMain>?, response:
                    Response<StoriesMain>
                ) {
                    if (response.isSuccessful)view?.apiSuccessPost(response.body()?.data)
                    else view?.apiError(response.errorBody())
                    view?.showLoader(false)
                }

                override fun onFailure(call: Call<StoriesMain>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }
            })

    }
}
