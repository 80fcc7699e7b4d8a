/*
 * Describes one package: pricing, billing, seat figures, amenities and a payment flag, all
 * nullable and null by default.
 */
package com.evvilor.starthubnation.model.displaypackages

class PackagesData {
    var _id: String? = null
    var packageId: String? = null
    var contactPerson: String? = null
    var billingCycle: String? = null
    /**
     * Prices are kept as strings, not numbers.
     */
    var price: String? = null
    var billingPrice: String? = null
    var expiry: String? = null
    var filledSeats: Int? = null
    var packageLeft: Int? = null
    var seatCapacity: Int? = null
    var amenities: List<String>? = null
    var description: String? = null
    var name: String? = null
    /**
     * A nullable Boolean, so a missing flag stays null rather than false.
     */
    var paymentEnable: Boolean? = null
}
