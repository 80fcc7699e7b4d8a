/*
 * Wraps a status code, a message and a nullable list of OrderData items.
 */
package com.evvilor.starthubnation.model.order

class OrderMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<OrderData>? = null
}
