/*
 * Cart line holding product id, quantity and price, all as nullable strings.
 */
package com.evvilor.starthubnation.model.forBackendData

class ProductCart {
    var productId: String? = null
    var quantity: String? = null
    var price: String? = null
}
