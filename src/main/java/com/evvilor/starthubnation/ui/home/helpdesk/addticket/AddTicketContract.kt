/*
 * Defines the add-ticket screen's view and presenter roles. The presenter uploads an image, loads
 * titles and submits a ticket. It reports each result back through the matching view callback.
 */
package com.evvilor.starthubnation.ui.home.helpdesk.addticket

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.addticket.AddTicketData
import com.evvilor.starthubnation.model.branchlist.BranchData

import okhttp3.RequestBody

interface AddTicketContract {
    interface View : BaseView {
        fun apiSuccess(data: ImageUrl?)
        /**
         * This overloads apiSuccess with the image-upload callback above, and Kotlin picks between
         * them by the argument's type.
         */
        fun apiSuccess(data: AddTicketData?)
        fun apiSuccessTitles(data: MutableList<BranchData>?)
    }

    interface Presenter {
        fun apiUploadImage(map: HashMap<String, RequestBody>)
        fun apiTitles()
        fun apiAddTicket(map: HashMap<String, String>)
    }
}
