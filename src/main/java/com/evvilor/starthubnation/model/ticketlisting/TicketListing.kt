/*
 * Holds a status code, a message and a list of AddTicketData, where the list is null, not empty,
 * until set.
 */
package com.evvilor.starthubnation.model.ticketlisting

import com.evvilor.starthubnation.model.addticket.AddTicketData

import java.util.ArrayList

class TicketListing {

    var statusCode: Int? = null
    var message: String? = null
    var data: ArrayList<AddTicketData>? = null

}
