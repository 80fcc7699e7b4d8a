/*
 * Carries fields for a story item, but unlike StoriesData its type field is a String.
 */
package com.evvilor.starthubnation.model.stories

import com.evvilor.starthubnation.model.ImageUrl

import java.util.ArrayList

class StoriesDataApi {

    var eventId: String? = null

    var description: String? = null

    var link: String? = null

    var type: String? = null

    var newsId: String? = null

    var _id: String? = null

    /**
     * Defaults to false, and images starts as an empty list, so neither starts as null.
     */
    var isCoverPost: Boolean = false

    var images: ArrayList<ImageUrl> = ArrayList()
}
