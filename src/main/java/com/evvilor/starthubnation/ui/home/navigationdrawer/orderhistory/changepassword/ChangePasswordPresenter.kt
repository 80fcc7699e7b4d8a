/*
 * Sends the change-password request asynchronously with the stored app token and the field map,
 * then routes the outcome back to the view. The loader is shown before the call is enqueued and
 * hidden in both callbacks. Every view call is null-safe, so nothing is called while view is null.
 */
package com.evvilor.starthubnation.ui.home.navigationdrawer.orderhistory.changepassword

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.profiledetail.ProfileMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordPresenter : BasePresenterImpl<ChangePasswordContract.View>(), ChangePasswordContract.Presenter {
    override fun apiChangePassword(map : HashMap<String,String>) {
        view?.showLoader(true)
        RetrofitClient.api
                .apiChangePassword(PrefsManager.get().getString(AppConstants.APP_TOKEN,""),map)
                .enqueue(object : Callback<ProfileMain>{
                    override fun onFailure(call: Call<ProfileMain>?, t: Throwable?) {
                        view?.showLoader(false)
                        view?.apiFaliure()
                    }

                    override fun onResponse(call: Call<ProfileMain>?, response: Response<ProfileMain>) {
                        // Non-2xx responses go to apiError with the raw error body; on success the
                        // data passed on may be null if the body is empty.
                        if (response.isSuccessful)
                            view?.apiSuccess(response.body()?.data)
                        else
                            view?.apiError(response.errorBody())
                        // Here the loader is hidden after the result is delivered, whereas
                        // onFailure hides it before reporting.
                        view?.showLoader(false)
                    }
                })
    }
}
