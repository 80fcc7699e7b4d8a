/*
 * Sends the checkout form map to the place-order endpoint with the stored app token and reports
 * the result to the attached view. The loader is shown before the asynchronous call and hidden in
 * both callbacks. A successful response passes the body's data list, any other response passes its
 * error body, and a network failure calls apiFaliure.
 */
package com.evvilor.starthubnation.ui.home.orders.checkout

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.order.OrderMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckoutPresenter : BasePresenterImpl<CheckoutContract.View>(), CheckoutContract.Presenter {
    override fun apiPlaceOrder(map: HashMap<String, String>) {
        view?.showLoader(true)
        // The token comes from PrefsManager, with an empty string when none is stored.
        RetrofitClient.api.apiPlaceOrder(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            map
        ).enqueue(
            object : Callback<OrderMain> {
                override fun onResponse(call: Call<OrderMain>?, response: Response<OrderMain>) {
                    if (response.isSuccessful) {
                        view?.apiSuccess(response.body()?.data?.toMutableList())
                    } else {
                        view?.apiError(response.errorBody())
                    }

                    // On a response the loader is hidden after the result is delivered, while on
                    // failure it is hidden first.
                    view?.showLoader(false)

                }

                override fun onFailure(call: Call<OrderMain>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }

            }

        )

    }
}
