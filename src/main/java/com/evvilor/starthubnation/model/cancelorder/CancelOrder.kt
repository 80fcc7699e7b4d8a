/*
 * Pairs a status code and message, both nullable, with one OrderHistoryData payload.
 */
package com.evvilor.starthubnation.model.cancelorder

import com.evvilor.starthubnation.model.orderhistory.OrderHistoryData

class CancelOrder {
    var statusCode: Int? = null
    var message: String? = null
    var data: OrderHistoryData? = null
}
