/*
 * Runs the bookings screen's four Retrofit requests asynchronously and forwards each outcome to
 * the attached view. Every request follows the same pattern: enqueue it, then on a network failure
 * hide the loader and call apiFaliure; on an HTTP response either pass the body's data to the
 * matching success callback or hand the error body to apiError, then hide the loader. Three of the
 * calls send the app token saved in PrefsManager. Every view call goes through the nullable view,
 * so a callback that arrives while no view is attached does nothing.
 */
package com.evvilor.starthubnation.ui.home.meetingroom.mybookings

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.generateqr.GenerateQR
import com.evvilor.starthubnation.model.mybookings.MyBookingMain
import com.evvilor.starthubnation.model.uploadimage.UploadImage
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyBookingsPresenter : BasePresenterImpl<MyBookingsContract.View>(), MyBookingsContract.Presenter {

    /**
     * Sends the multipart parts as given, without the app token; on success the view receives the
     * uploaded image's ImageUrl.
     */
    override fun apiUploadImage(map: HashMap<String, RequestBody>) {
        view?.showLoader(true)
        RetrofitClient.api.apiUploadImage(map).enqueue(object : Callback<UploadImage> {
            override fun onFailure(call: Call<UploadImage>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<UploadImage>?, response: Response<UploadImage>) {
                // isSuccessful covers 2xx codes only; a successful response with no body still
                // reaches apiSuccessImage, with null.
                if (response.isSuccessful) {
                    view?.apiSuccessImage(response.body()?.data)
                } else view?.apiError(response.errorBody())
                view?.showLoader(false)
            }
        })
    }

    override fun apiGenerateVistorCard(map: HashMap<String, String>) {
        view?.showLoader(true)
        RetrofitClient.api.apiGenerateVistorCard(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map).enqueue(object : Callback<GenerateQR> {
            override fun onFailure(call: Call<GenerateQR>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<GenerateQR>?, response: Response<GenerateQR>) {
                if (response.isSuccessful) {
                    view?.apiSuccessVistor(response.body()?.data)
                } else view?.apiError(response.errorBody())
                view?.showLoader(false)
            }
        })
    }

    /**
     * The query map always carries the fixed key value alongside the token.
     */
    override fun apiGetMyBookings(isPast: String?) {
        val map = HashMap<String, String>()
        map["key"] = "Alex1500000000000"
        // isPast is added only for the exact string "true"; null, "false" or "True" send no isPast
        // entry at all.
        if (isPast == "true") {
            map["isPast"] = "true"
        }
        RetrofitClient.api.apiGetBooking(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map).enqueue(object : Callback<MyBookingMain> {
            override fun onFailure(call: Call<MyBookingMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<MyBookingMain>?, response: Response<MyBookingMain>) {
                if (response.isSuccessful) {
                    view?.apiSuccessMyBooking(response.body()?.data)
                } else view?.apiError(response.errorBody())
                view?.showLoader(false)
            }
        })
    }

    override fun apiCancelBookings(bookingId: String) {
        view?.showLoader(true)
        // The booking id and the same fixed key as the bookings list travel as separate arguments;
        // on success the view receives the SignUpData from the response.
        RetrofitClient.api.apiCancelBooking(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), "Alex1500000000000", bookingId).enqueue(object : Callback<SignUp> {
            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                if (response.isSuccessful) {
                    view?.apiSuccessCancel(response.body()?.data)
                } else view?.apiError(response.errorBody())
                view?.showLoader(false)
            }
        })
    }
}
