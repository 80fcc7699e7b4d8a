/*
 * Declares the presenter and view pair for the available-space screen. It has four presenter
 * requests: room list, booking, image upload and visitor card. Each request is matched by a view
 * success callback that receives the parsed result.
 */
package com.evvilor.starthubnation.ui.home.meetingroom.availablespace

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.generateqr.QRData
import com.evvilor.starthubnation.model.meeting.MeetingData
import com.evvilor.starthubnation.model.mybookings.MyBookingData

import java.util.HashMap

import okhttp3.RequestBody

interface AvailableSpaceContract {

    interface Presenter {

        fun apiMeetingRooms(map: HashMap<String, String>)


        fun apiBookRooms(map: HashMap<String, String>)


        /**
         * Unlike the other requests, the upload's map carries RequestBody values instead of
         * strings.
         */
        fun apiUploadImage(map: HashMap<String, RequestBody>)

        fun apiGenerateVistorCard(map: HashMap<String, String>)
    }

    interface View : BaseView {

        /**
         * Both the list and its elements may be null.
         */
        fun apiSuccess(data: List<MeetingData?>?)

        fun apiSuccessBooking(data: MyBookingData?)

        fun apiSuccessImage(data: ImageUrl?)

        fun apiSuccessVistor(data: QRData?)
    }
}
