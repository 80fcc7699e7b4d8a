/*
 * Sends four kinds of request through RetrofitClient.api (an image upload, a visitor card, the
 * meeting room list and a room booking) and reports each result to the attached view. Every method
 * follows the same cycle. It turns the loader on and enqueues the call asynchronously. On a
 * response it hands either the body's data or the error body to the view and turns the loader off.
 * On a transport failure it turns the loader off and signals a failure. The view is reached
 * through safe calls, so when it is null the callbacks change nothing on screen. All but the
 * upload send the token stored under AppConstants.APP_TOKEN.
 */
package com.evvilor.starthubnation.ui.home.meetingroom.availablespace

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.booking.BookMain
import com.evvilor.starthubnation.model.generateqr.GenerateQR
import com.evvilor.starthubnation.model.meeting.MeetingMain
import com.evvilor.starthubnation.model.uploadimage.UploadImage
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AvailableSpacePresenter: BasePresenterImpl<AvailableSpaceContract.View>(), AvailableSpaceContract.Presenter {

    /**
     * The upload is the only request here built from multipart parts alone, with no stored token
     * passed alongside map.
     */
    override fun apiUploadImage(map: HashMap<String, RequestBody>) {
        view?.showLoader(true)
        val request = RetrofitClient.api.apiUploadImage(map)

        request.enqueue(object : Callback<UploadImage> {
            override fun onResponse(call: Call<UploadImage>?, response: Response<UploadImage>) {
                // isSuccessful holds for 2xx codes only; a null body still reaches
                // apiSuccessImage, as null data.
                if (response.isSuccessful) {
                    view?.apiSuccessImage(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            // Reached for network or conversion errors rather than HTTP error codes; the throwable
            // is not passed on, so the view only learns that the call failed.
            override fun onFailure(call: Call<UploadImage>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

    override fun apiGenerateVistorCard(map: HashMap<String, String>) {
        view?.showLoader(true)
        // If no token has been saved, the default empty string is sent in its place.
        val request = RetrofitClient.api.apiGenerateVistorCard(
                PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
                map)

        request.enqueue(object : Callback<GenerateQR> {
            override fun onResponse(call: Call<GenerateQR>?, response: Response<GenerateQR>) {
                if (response.isSuccessful) {
                    view?.apiSuccessVistor(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<GenerateQR>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

    override fun apiMeetingRooms(map: HashMap<String, String>) {
        view?.showLoader(true)
        // The room list is fetched through apiGetServices with the caller's map, and its data is
        // delivered to apiSuccess.
        val request = RetrofitClient.api.apiGetServices(
                PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
                map)

        request.enqueue(object : Callback<MeetingMain> {
            override fun onResponse(call: Call<MeetingMain>?, response: Response<MeetingMain>) {
                if (response.isSuccessful) {
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<MeetingMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

    override fun apiBookRooms(map: HashMap<String, String>) {
        view?.showLoader(true)
        val request = RetrofitClient.api.apiBookRoom(
                PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
                map)

        // Booking data goes to apiSuccessBooking. As in the other methods, the loader is hidden
        // after the outcome on a response, but before apiFaliure on a failure.
        request.enqueue(object : Callback<BookMain> {
            override fun onResponse(call: Call<BookMain>?, response: Response<BookMain>) {
                if (response.isSuccessful) {
                    view?.apiSuccessBooking(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<BookMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }
}
