/*
 * Wraps a status code, a message and a nullable list of OfferCategoryData entries.
 */
package com.evvilor.starthubnation.model.offers

class OfferCategoryMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<OfferCategoryData>? = null
}
