/*
 * Runs the member-search and connect requests through RetrofitClient. Each request carries the
 * stored APP_TOKEN, or an empty string when none is saved, plus the caller's map, and is enqueued
 * so its callbacks arrive asynchronously. Results are routed to the view: success bodies go to
 * apiSuccess or apiSuccessConnect, unsuccessful HTTP responses to apiError, and call failures to
 * apiFaliure. Every view call uses a safe call, so a null view drops the result.
 */
package com.evvilor.starthubnation.ui.home.members.innermembers.search

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.memebers.MembersMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchPresenter : BasePresenterImpl<SearchContract.View>(), SearchContract.Presenter {
    override fun apiConnect(map: HashMap<String, String>) {
        // Only the connect request turns the loader on; both requests turn it off when they
        // finish.
        view?.showLoader(true)
        RetrofitClient
                .api
                .apiConnect(PrefsManager.get().getString(AppConstants.APP_TOKEN,""),map)
                .enqueue(object : Callback<SignUp> {
                    override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                        if (response.isSuccessful) {

                            // A successful response with no body passes null data, which the view
                            // must accept.
                            view?.apiSuccessConnect(response.body()?.data)

                        } else {
                            view?.apiError(response.errorBody())
                        }
                        // Runs after both success and HTTP error. onFailure hides the loader
                        // before reporting the failure.
                        view?.showLoader(false)
                    }

                    override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                        view?.showLoader(false)
                        view?.apiFaliure()
                    }
                })
    }

    override fun apiGetMembers(map: HashMap<String, String>) {
        RetrofitClient
                .api
                .apiGetMembers(PrefsManager.get().getString(AppConstants.APP_TOKEN,""),map)
                .enqueue(object : Callback<MembersMain> {
                    override fun onResponse(call: Call<MembersMain>?, response: Response<MembersMain>) {
                        if (response.isSuccessful) {

                            // A null body or null data reaches apiSuccess as null, which the
                            // activity treats the same as an empty result.
                            view?.apiSuccess(response.body()?.data)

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
