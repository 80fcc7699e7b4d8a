/*
 * Defines the events list contract: the view receives a page of entries, which may be null, and
 * the presenter loads one page, optionally with a user id.
 */
package com.evvilor.starthubnation.ui.home.events.eventlist

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.eventlisting.EventListingData

interface EventListContract {

    interface View : BaseView {

        fun apiSuccess(data: List<EventListingData>?)
    }

    interface Presenter {

        fun apiGetEvents(isRefreshing: Boolean, pageNo: String, userId: String)

    }

}
