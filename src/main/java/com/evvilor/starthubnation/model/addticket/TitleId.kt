/*
 * A nullable _id and name pair that AddTicketData references through titleId.
 */
package com.evvilor.starthubnation.model.addticket

class TitleId {
    var _id: String? = null
    var name: String? = null
}
