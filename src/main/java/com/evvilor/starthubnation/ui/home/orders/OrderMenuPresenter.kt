/*
 * Requests one page of products and sends the outcome to the attached view. It builds query
 * parameters for the key and page number, shows the loader only for refreshing requests, and
 * enqueues an asynchronous call with the token stored in PrefsManager. Every callback goes through
 * view?., so results are dropped once the view has detached. The loader is hidden on every
 * outcome.
 */
package com.evvilor.starthubnation.ui.home.orders

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.order.OrderMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderMenuPresenter : BasePresenterImpl<OrderMenuContract.View>(), OrderMenuContract.Presenter {

    /**
     * pageNo carries the page number as text.
     */
    override fun apiGetProducts(isRefreshing: Boolean, pageNo: String) {
        val queriesMap = HashMap<String, String>()
        queriesMap["key"] = "YOUR_API_KEY";
        queriesMap["pageNo"] = pageNo

        if (isRefreshing) {
            view?.showLoader(true)
        }

        RetrofitClient.api.apiGetProducts(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), queriesMap).enqueue(object : Callback<OrderMain> {
            override fun onFailure(call: Call<OrderMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<OrderMain>?, response: Response<OrderMain>) {
                if (response.isSuccessful) {
                    // data may be null and is passed on as it is.
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                // Hidden after the view has handled the result, on success and on error alike.
                view?.showLoader(false)
            }

        })
    }
}
