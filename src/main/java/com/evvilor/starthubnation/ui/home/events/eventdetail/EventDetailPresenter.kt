/*
 * Requests one event's details, deletes an event, or joins or leaves one, and reports each result
 * to the attached view. Each method shows the loader, then queues an asynchronous Retrofit call
 * that carries the stored app token. Its callback passes the body's data on a successful response,
 * the error body on a non-2xx response, or calls apiFaliure when no response arrives, and it hides
 * the loader on every path. Every view call goes through view?, so nothing is delivered while the
 * view is null.
 */
package com.evvilor.starthubnation.ui.home.events.eventdetail

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.eventdetail.EventDetailMain
import com.evvilor.starthubnation.model.uploadimage.UploadImage
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventDetailPresenter : BasePresenterImpl<EventDetailContract.View>(),
    EventDetailContract.Presenter {


    override fun apiEventDetail(eventId: String) {

        view?.showLoader(true)
        // The token falls back to an empty string when none is stored. enqueue runs the call off
        // the main thread and delivers the callbacks later.
        RetrofitClient.api.apiEventDetail(
                PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), "YOUR_API_KEY", eventId
        )
                .enqueue(object : Callback<EventDetailMain> {
                    override fun onResponse(
                        call: Call<EventDetailMain>?,
                        response: Response<EventDetailMain>
                    ) {
                        // isSuccessful only checks for a 2xx status, so a body that is missing or
                        // cannot be parsed reaches apiSuccess as null data.
                        if (response.isSuccessful) {
                            view?.apiSuccess(response.body()?.data)

                        } else {
                            view?.apiError(response.errorBody())

                        }
                        // Success and error both fall through to here, so the loader shown at the
                        // start is hidden whichever branch ran.
                        view?.showLoader(false)
                    }

                    // This runs when no HTTP response was produced, for example on a network or
                    // conversion error, so there is no error body to forward.
                    override fun onFailure(call: Call<EventDetailMain>?, t: Throwable?) {
                        view?.showLoader(false)
                        view?.apiFaliure()
                    }
                })
    }

    override fun apiDelete(eventId: String) {
        // The id, key and type travel as one map. The value of type is passed through unchanged.
        val params = HashMap<String, String>()
        params["id"] = eventId
        params["key"] = "YOUR_API_KEY"
        params["type"] = "2"
        view?.showLoader(true)
        RetrofitClient.api.apiDelete(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            params
        )
            .enqueue(object : Callback<SignUp> {
                override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                    if (response.isSuccessful) {
                        // A successful delete only signals the view and forwards no body data.
                        view?.apiDelete()
                    } else {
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
     * The caller builds the map, so the join or leave choice and the event id come from its
     * entries. This method sends them unchanged.
     */
    override fun apiAddLeaveEvent(map: HashMap<String, String>) {
        view?.showLoader(true)
        RetrofitClient.api.apiJoinOrLeaveEvent(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map
        )
            .enqueue(object : Callback<UploadImage> {
                override fun onResponse(call: Call<UploadImage>?, response: Response<UploadImage>) {
                    if (response.isSuccessful) {
                        // The response type is UploadImage, and only its data field reaches the
                        // view.
                        view?.apiSuccessEvent(response.body()?.data)

                    } else {
                        view?.apiError(response.errorBody())

                    }
                    view?.showLoader(false)
                }

                override fun onFailure(call: Call<UploadImage>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }
            })
    }
}
