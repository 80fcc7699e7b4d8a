/*
 * Pairs one AddTicketData payload with a message and a status code, all nullable.
 */
package com.evvilor.starthubnation.model.addticket

class AddTicketMain {

    var data: AddTicketData? = null
    var message: String? = null
    var statusCode: Int? = null
}
