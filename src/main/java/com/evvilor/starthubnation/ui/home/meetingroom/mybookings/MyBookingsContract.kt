/*
 * Pairs the bookings screen with its presenter: Presenter starts four network requests, and View
 * receives each request's parsed result through its own success callback, with loader and error
 * handling coming from BaseView.
 */
package com.evvilor.starthubnation.ui.home.meetingroom.mybookings

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.generateqr.QRData
import com.evvilor.starthubnation.model.mybookings.MyBookingData

import okhttp3.RequestBody

interface MyBookingsContract {

    interface View : BaseView {

        fun apiSuccessCancel(data: SignUpData?)

        fun apiSuccessMyBooking(data: List<MyBookingData>?)

        fun apiSuccessVistor(data: QRData?)

        fun apiSuccessImage(data: ImageUrl?)
    }

    interface Presenter {

        fun apiGetMyBookings(isPast: String?)

        fun apiCancelBookings(bookingId: String)

        fun apiGenerateVistorCard(map: HashMap<String, String>)

        fun apiUploadImage(map: HashMap<String, RequestBody>)
    }
}
