/*
 * Mutable holder for one orderable item, with nullable fields that default to null.
 */
package com.evvilor.starthubnation.model.order

import com.evvilor.starthubnation.model.ImageUrl

class OrderData {
    var _id: String? = null
    var name: String? = null
    var imageUrl:ImageUrl?=null
    var description: String? = null
    var quantity: Int? = null
    var totalAmount: Float? = null
    var price: Float? = null
    var isBlocked: Boolean? = null
    var isDeleted: Boolean? = null
    var createdOn: Long? = null
    var key: String? = null
    var __v: Int? = null
    /**
     * quantityWant is the only non-null field here; it starts at 0 and is kept apart from the
     * nullable quantity.
     */
    var quantityWant:Int=0
}
