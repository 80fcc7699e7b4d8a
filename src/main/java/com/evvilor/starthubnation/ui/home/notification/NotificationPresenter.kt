/*
 * Fetches one page of notifications using the stored app token and hands the outcome to the
 * attached view. A successful response passes the body's data list to apiSuccess, and a
 * non-success HTTP response passes the error body to apiError. A transport failure calls
 * apiFaliure. The loader is hidden in every case, and each callback goes through the nullable
 * view, so results arriving after detachView are dropped.
 */
package com.evvilor.starthubnation.ui.home.notification

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.notification.NotificationMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationPresenter : BasePresenterImpl<NotificationContract.View>(), NotificationContract.Presenter {

    override fun apiGetNotifications(showLoader: Boolean, pageNo: String) {
        // The loader is shown only on request, but both callbacks hide it regardless.
        if (showLoader) view?.showLoader(true)

        RetrofitClient.api.apiGetNotifications(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            "Sample1535477258802",
            pageNo
        )
            .enqueue(object : Callback<NotificationMain> {
                // Retrofit calls this for any HTTP response, error codes included, and
                // isSuccessful splits 2xx from the rest.
                override fun onResponse(call: Call<NotificationMain>?, response: Response<NotificationMain>) {
                    if (response.isSuccessful) view?.apiSuccess(response.body()?.data)
                    else view?.apiError(response.errorBody())
                    view?.showLoader(false)
                }

                override fun onFailure(call: Call<NotificationMain>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }
            })
    }
}
