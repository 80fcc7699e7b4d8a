/*
 * Mutable holder for one past order: a nullable list of Product lines plus amount, flags and
 * creation data, all defaulting to null.
 */
package com.evvilor.starthubnation.model.orderhistory

 class OrderHistoryData{
    var _id: String? = null
    var userId: String? = null
    var products: List<Product>? = null
    var notes: String? = null
    var status: Int? = null
    var netAmount: Float? = null
    var isBlocked: Boolean? = null
    var isDeleted: Boolean? = null
    var createdOn: Long? = null
    var key: String? = null
    var orderNumber: Int? = null
    /**
     * The date is held both as createdOn and as separate year, month and day numbers, and nothing
     * here keeps them in step.
     */
    var year: Int? = null
    var month: Int? = null
    var day: Int? = null
    var __v: Int? = null
}
