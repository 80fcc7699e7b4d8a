/*
 * Runs the three add-ticket requests asynchronously through Retrofit's enqueue and relays each
 * outcome to the attached view. Each request shows the loader first. On a response, it passes the
 * body's data to a success callback when the HTTP status is successful, or the error body to
 * apiError otherwise, and then hides the loader. A transport failure hides the loader and calls
 * apiFaliure. Every view call goes through the nullable view, so results that arrive after
 * detachView are dropped.
 */
package com.evvilor.starthubnation.ui.home.helpdesk.addticket

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.addticket.AddTicketMain
import com.evvilor.starthubnation.model.branchlist.BranchList
import com.evvilor.starthubnation.model.uploadimage.UploadImage
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddTicketPresenter : BasePresenterImpl<AddTicketContract.View>(), AddTicketContract.Presenter {

    override fun apiUploadImage(map: HashMap<String, RequestBody>) {
        view?.showLoader(true)
        // Unlike the other two requests, this upload sends no stored token.
        RetrofitClient.api.apiUploadImage(map).enqueue(object : Callback<UploadImage> {
            override fun onFailure(call: Call<UploadImage>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<UploadImage>?, response: Response<UploadImage>) {
                if (response.isSuccessful) {
                    // A missing body yields null data, which the fragment ignores.
                    view?.apiSuccess(response.body()?.data)
                } else view?.apiError(response.errorBody())
                // The loader is hidden after the callback, so a success handler that navigates
                // away runs first.
                view?.showLoader(false)
            }


        })
    }

    override fun apiTitles() {
        view?.showLoader(true)
        // The token comes from PrefsManager, and an empty string is sent if none is stored.
        RetrofitClient.api.apiGetTitles(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), "API_KEY_PLACEHOLDER")
            .enqueue(object : Callback<BranchList> {
                override fun onFailure(call: Call<BranchList>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }

                override fun onResponse(call: Call<BranchList>?, response: Response<BranchList>) {
                    if (response.isSuccessful) {
                        // The returned data is copied into a mutable list, as the view's callback
                        // expects.
                        view?.apiSuccessTitles(response.body()?.data?.toMutableList())
                    } else view?.apiError(response.errorBody())
                    view?.showLoader(false)
                }


            })
    }

    override fun apiAddTicket(map: HashMap<String, String>) {
        view?.showLoader(true)
        // Sends the fragment's form map together with the stored token, using an empty string when
        // none is saved.
        RetrofitClient.api.apiRaiseTicket(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map)
            .enqueue(object : Callback<AddTicketMain> {
                override fun onFailure(call: Call<AddTicketMain>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }

                override fun onResponse(call: Call<AddTicketMain>?, response: Response<AddTicketMain>) {
                    if (response.isSuccessful) {
                        // On success the view leaves the screen, and the loader is hidden only
                        // after that.
                        view?.apiSuccess(response.body()?.data)
                    } else view?.apiError(response.errorBody())
                    view?.showLoader(false)
                }


            })
    }
}
