/*
 * Mutable holder for one offer category; all fields are nullable with null defaults, and imageUrl
 * holds a nested ImageUrl object rather than a string.
 */
package com.evvilor.starthubnation.model.offers

import com.evvilor.starthubnation.model.ImageUrl

class OfferCategoryData {
    var _id: String? = null
    var name: String? = null
    var code: String? = null
    var description: String? = null
    var imageUrl: ImageUrl? = null
    var isBlocked: Boolean? = null
    var isDeleted: Boolean? = null
    var categoryId: String? = null
    var offerType: Int? = null
    var sponserName: String? = null
}
