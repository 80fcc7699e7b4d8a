/*
 * Holds a status code, a message and a list of StoriesData, each null until set.
 */
package com.evvilor.starthubnation.model.stories

class StoriesMain {


    var statusCode: Int? = null
    var message: String? = null
    var data: List<StoriesData>? = null
}
