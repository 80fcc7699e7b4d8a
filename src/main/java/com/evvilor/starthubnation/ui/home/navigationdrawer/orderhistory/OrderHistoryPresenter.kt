/*
 * Runs the order-history and cancel-order network calls through Retrofit and reports the results
 * to the attached view. Each call builds a parameter map with the key and either the page or the
 * order id. It passes the token stored in PrefsManager (an empty string if none is saved) and
 * enqueues the call asynchronously. A successful response goes to apiSuccess or apiSuccessCancel,
 * an HTTP error body to apiError, and a transport failure to apiFaliure; the loader is hidden in
 * every case. Each callback reaches the view through a null-safe call, so results that arrive
 * after detachView are dropped.
 */
package com.evvilor.starthubnation.ui.home.navigationdrawer.orderhistory

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.cancelorder.CancelOrder
import com.evvilor.starthubnation.model.orderhistory.OrderHistoryMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderHistoryPresenter : BasePresenterImpl<OrderHistoryContract.View>(),
        OrderHistoryContract.Presenter {

    override fun apiGetMyOrders(isRefreshing: Boolean, pageNo: String) {

        val map = HashMap<String, String>()
        map["key"] = "YOUR_APP_KEY"
        map["pageNo"] = pageNo

        // The loader is shown only for the first load; the completion callbacks still send
        // showLoader(false) for every request.
        if (isRefreshing)
            view?.showLoader(true)
        RetrofitClient.api.apiGetMyOrders(PrefsManager.get()
                .getString(AppConstants.APP_TOKEN, ""), map).enqueue(object : Callback<OrderHistoryMain> {
            override fun onResponse(call: Call<OrderHistoryMain>?, response: Response<OrderHistoryMain>) {
                if (response.isSuccessful) {
                    view?.apply {
                        // A missing body passes null, which the fragment treats as an empty page.
                        apiSuccess(response.body()?.data)
                    }
                } else {
                    view?.apply {
                        apiError(response.errorBody())
                    }
                }

                // Runs after either branch, so the dialog closes after the result has been
                // delivered.
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<OrderHistoryMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

        })

    }

    override fun apiCancelOrder(orderId: String) {

        val map = HashMap<String, String>()
        map["key"] = "YOUR_APP_KEY"
        map["orderId"] = orderId

        // Cancelling always shows the blocking loader.
        view?.showLoader(true)
        RetrofitClient.api.apiCancelOrder(PrefsManager.get()
                .getString(AppConstants.APP_TOKEN, ""), map).enqueue(object : Callback<CancelOrder> {
            override fun onResponse(call: Call<CancelOrder>?, response: Response<CancelOrder>) {
                if (response.isSuccessful) {
                    view?.apply {
                        apiSuccessCancel(response.body()?.data)
                    }
                } else {
                    view?.apply {
                        apiError(response.errorBody())
                    }
                }

                view?.showLoader(false)
            }

            override fun onFailure(call: Call<CancelOrder>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

        })
    }
}
