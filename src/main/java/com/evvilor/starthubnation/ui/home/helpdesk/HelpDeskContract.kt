/*
 * Pairs a presenter that starts the ticket fetch with a view that receives the fetched list.
 */
package com.evvilor.starthubnation.ui.home.helpdesk

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.addticket.AddTicketData

interface HelpDeskContract {
    interface Presenter {
        fun apiGetTickets()

    }

    interface View : BaseView {
        fun apiSuccess(data: ArrayList<AddTicketData>?)
    }
}
