/*
 * One line of a past order: a nested ProductId object plus this line's own price and quantity.
 */
package com.evvilor.starthubnation.model.orderhistory

class Product {
    var _id: String? = null
    var productId: ProductId? = null
    var price: Float? = null
    var quantity: Int? = null
}
