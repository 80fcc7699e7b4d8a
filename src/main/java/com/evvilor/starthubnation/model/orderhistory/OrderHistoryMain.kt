/*
 * Wraps a status code, a message and a nullable list of OrderHistoryData orders.
 */
package com.evvilor.starthubnation.model.orderhistory

class OrderHistoryMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<OrderHistoryData>? = null
}
