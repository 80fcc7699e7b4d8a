/*
 * Holds an amenity's id, name, image and description; every field is nullable.
 */
package com.evvilor.starthubnation.model.mybookings

import com.evvilor.starthubnation.model.ImageUrl

class AmenitiyId {
    var _id: String? = null
    var name: String? = null
    var imageUrl: ImageUrl? = null
    var description: String? = null
}
