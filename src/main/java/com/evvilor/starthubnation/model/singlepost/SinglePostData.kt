/*
 * Holds a status code, a message and one StoriesData item, all null until set.
 */
package com.evvilor.starthubnation.model.singlepost

import com.evvilor.starthubnation.model.stories.StoriesData

class SinglePostData {


    var statusCode: Int? = null
    var message: String? = null
    var data: StoriesData? = null
}
