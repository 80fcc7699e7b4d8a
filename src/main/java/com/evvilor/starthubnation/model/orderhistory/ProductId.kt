/*
 * Product details nested inside a Product line; this price is held apart from the line's own
 * price.
 */
package com.evvilor.starthubnation.model.orderhistory

class ProductId {
    var _id: String? = null
    var name: String? = null
    var description: String? = null
    var price: Float? = null
}
