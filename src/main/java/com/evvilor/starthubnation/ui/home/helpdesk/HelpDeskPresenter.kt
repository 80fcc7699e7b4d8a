/*
 * Fetches the ticket list for the signed-in user and routes the outcome to the attached view. It
 * shows the loader before the call, then hands over the data, the error body or a failure, and
 * hides the loader again.
 */
package com.evvilor.starthubnation.ui.home.helpdesk

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.ticketlisting.TicketListing
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HelpDeskPresenter: BasePresenterImpl<HelpDeskContract.View>(), HelpDeskContract.Presenter {

    override fun apiGetTickets() {
        view?.showLoader(true)
        // The token comes from preferences and defaults to an empty string. The second argument is
        // a fixed string.
        RetrofitClient.api
                .apiGetTickets(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),"Tester1535477258802").enqueue(object : Callback<TicketListing> {
                    override fun onFailure(call: Call<TicketListing>?, t: Throwable?) {
                        view?.showLoader(false)
                        view?.apiFaliure()
                    }

                    // Any non-2xx reply goes to apiError. Each view call uses a safe call, so
                    // nothing happens if no view is attached.
                    override fun onResponse(call: Call<TicketListing>?, response: Response<TicketListing>) {
                        if(response.isSuccessful) {
                            view?.apiSuccess(response.body()?.data)
                        }else {
                            view?.apiError(response.errorBody())
                        }
                        view?.showLoader(false)
                    }

                })
    }

}
