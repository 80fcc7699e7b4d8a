/*
 * Sends one asynchronous request for the people who liked a post, using the stored app token and
 * the caller's map, and passes the outcome to the attached view. The loader is turned on before
 * the request is queued and off again in both callbacks. Every view call is null-safe, so a result
 * that arrives with no view attached is dropped.
 */
package com.evvilor.starthubnation.ui.home.members.addstory.likelisting

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.memebers.MembersMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LikeListingPresenter : BasePresenterImpl<LikeListingContract.View>(),
    LikeListingContract.Presenter {
    override fun apiGetMembers(map: java.util.HashMap<String, String>) {

        view?.showLoader(true)
        RetrofitClient.api.apiGetLikedPeople(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map
        ).enqueue(object : Callback<MembersMain> {
            override fun onResponse(call: Call<MembersMain>?, response: Response<MembersMain>) {

                // A 2xx response with a null body reaches apiSuccess as null, which the fragment
                // treats as an empty list. A non-2xx response goes to apiError with its raw error
                // body.
                if (response.isSuccessful) {
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }

                view?.showLoader(false)

            }

            // Runs when no HTTP response is received at all. Here the loader is hidden before the
            // message, while the response path hides it after the view has been updated.
            override fun onFailure(call: Call<MembersMain>?, t: Throwable?) {

                view?.showLoader(false)
                view?.apiFaliure()
            }
        })

    }
}
