/*
 * Pairs the event-detail screen with its presenter: the presenter takes requests by event id or a
 * string map, and the view gets event detail data, an ImageUrl or a delete callback.
 */
package com.evvilor.starthubnation.ui.home.events.eventdetail

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.eventdetail.EventDetailData

import java.util.HashMap

interface EventDetailContract {

    interface View : BaseView {
        fun apiSuccess(data: EventDetailData?)
        fun apiSuccessEvent(data: ImageUrl?)
        fun apiDelete()
    }

    interface Presenter {
        fun apiEventDetail(eventId: String)
        fun apiAddLeaveEvent(map: HashMap<String, String>)
        fun apiDelete(eventId: String)
    }
}
