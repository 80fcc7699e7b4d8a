/*
 * Implements the home presenter. Each method sends one asynchronous Retrofit request with the
 * token stored in PrefsManager, or an empty string if none is stored. It reports the result to the
 * view through the contract callbacks. A 2xx response passes the body's data on, which is null
 * when there is no body. Other HTTP responses go to apiError with the error body, and transport
 * failures go to apiFaliure. Every outcome calls showLoader(false). Because each call uses view?.,
 * a result that arrives while view is null is dropped.
 */
package com.evvilor.starthubnation.ui.home

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomePresenter : BasePresenterImpl<HomeContract.View>(), HomeContract.Presenter {

    /**
     * Passing false lets the caller refresh without a loader. Hiding still happens in every
     * outcome, whether or not the loader was shown.
     */
    override fun apiHomeData(showLoader: Boolean) {
        if (showLoader) {
            view?.showLoader(true)
        }
        val call = RetrofitClient.api.apiHomeData(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), "Tester1535477258802")
        call.enqueue(object : Callback<SignUp> {
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                // isSuccessful is true only for HTTP 2xx, so 4xx and 5xx responses arrive here
                // rather than in onFailure.
                if(response.isSuccessful) {
                    view?.apiSuccess(response.body()?.data)
                }else{
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            // This runs when no HTTP response was obtained or the response could not be turned
            // into a SignUp.
            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

        })
    }

    /**
     * The status is sent as given. No loader is shown here, yet both outcomes still call
     * showLoader(false).
     */
    override fun apiOnOffNotification(status: Boolean) {
        val call = RetrofitClient.api.apiOnOffNotification(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), "Tester1535477258802",status)
        call.enqueue(object : Callback<SignUp> {
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                if(response.isSuccessful) {
                    view?.apiSuccessOnOff(response.body()?.data)
                }else{
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

        })
    }

    /**
     * The loader is always shown for logout. apiSuccessLogout takes no argument, so the response
     * body is not used.
     */
    override fun apiLogout() {
        view?.showLoader(true)
        val call = RetrofitClient.api.apiLogout(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""))
        call.enqueue(object : Callback<SignUp> {
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                if(response.isSuccessful) {
                    view?.apiSuccessLogout()
                }else{
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

        })
    }
}
