/*
 * Sends three authenticated requests for the team screen (removing a member, loading the team and
 * loading packages) and reports each outcome to the attached view. Every method reads the stored
 * app token, defaulting to an empty string, and enqueues an asynchronous Retrofit call whose reply
 * is handled in an anonymous Callback. A transport failure goes to apiFaliure, a non-2xx reply's
 * error body goes to apiError, and a 2xx reply's data, which may be null, goes to a success method
 * specific to the request. Every view call is null-safe, so nothing is shown when no view is set
 * at callback time.
 */
package com.evvilor.starthubnation.ui.home.myteam

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.displaypackages.PackagesMain
import com.evvilor.starthubnation.model.myteam.MyTeamMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyTeamPresenter : BasePresenterImpl<MyTeamContract.View>(), MyTeamContract.Presenter {
    override fun apiRemoveMember(map: HashMap<String, String>) {
        view?.showLoader(true)
        RetrofitClient.api.apiRemoveMember(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            map
        ).enqueue(object : Callback<SignUp> {
            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                if (response.isSuccessful)
                    view?.apiRemoveSuccess(response.body()?.data)
                else
                    view?.apiError(response.errorBody())

                // The loader is hidden only after the result has been handed to the view, on both
                // the success and the error branch.
                view?.showLoader(false)
            }

        })
    }

    override fun apiMyTeam(map: HashMap<String, String>, refreshing: Boolean) {
        // The loader is shown only for a refresh, yet every callback below hides it, so a
        // non-refresh load still sends showLoader(false).
        if (refreshing)
            view?.showLoader(true)

        RetrofitClient.api.apiGetMyTeam(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map)
            .enqueue(object : Callback<MyTeamMain> {
                override fun onFailure(call: Call<MyTeamMain>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }

                override fun onResponse(call: Call<MyTeamMain>?, response: Response<MyTeamMain>) {
                    if (response.isSuccessful)
                        view?.apiTeamSuccess(response.body()?.data)
                    else
                        view?.apiError(response.errorBody())

                    view?.showLoader(false)
                }

            })
    }

    override fun apiPackages() {
        view?.showLoader(true)

        // This request takes no caller-supplied map and always sends one fixed "key" entry.
        val map = HashMap<String, String>().also {
            it["key"] = "API_KEY_PLACEHOLDER"
        }
        RetrofitClient.api.apiGetMyPackages(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            map
        )
            .enqueue(object : Callback<PackagesMain> {
                override fun onFailure(call: Call<PackagesMain>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }

                override fun onResponse(call: Call<PackagesMain>?, response: Response<PackagesMain>) {
                    if (response.isSuccessful)
                        view?.apiSuccess(response.body()?.data)
                    else
                        view?.apiError(response.errorBody())

                    view?.showLoader(false)
                }

            })
    }
}
