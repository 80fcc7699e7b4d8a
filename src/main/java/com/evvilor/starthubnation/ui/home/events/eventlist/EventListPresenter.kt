/*
 * Fetches one page of events with an authenticated Retrofit call and hands the page's data to the
 * view. A non-2xx response or a failed call is reported to the view instead. The loader is shown
 * only for refreshes but is hidden in every callback.
 */
package com.evvilor.starthubnation.ui.home.events.eventlist

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.eventlisting.EventListingMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventListPresenter : BasePresenterImpl<EventListContract.View>(), EventListContract.Presenter {


    override fun apiGetEvents(isRefreshing: Boolean, pageNo: String, userId: String) {
        val params = HashMap<String, String>()
        params["key"] = "YOUR_API_KEY"
        params["pageNo"] = pageNo
        // An empty userId leaves the userId parameter out of the request entirely.
        if (userId.isNotEmpty()) params["userId"] = userId

        // This lets loading further pages happen without the full-screen loader. Hiding it when no
        // loader was shown is harmless.
        if (isRefreshing)
            view?.showLoader(true)
        RetrofitClient.api.apiGetEvents(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), params
        )
            .enqueue(object : Callback<EventListingMain> {
                override fun onResponse(call: Call<EventListingMain>?, response: Response<EventListingMain>) {
                    if (response.isSuccessful) {
                        // A null body yields null data, so the view must handle a null page.
                        view?.apiSuccess(response.body()?.data)

                    } else {
                        view?.apiError(response.errorBody())

                    }
                    view?.showLoader(false)
                }

                override fun onFailure(call: Call<EventListingMain>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }
            })
    }

}
