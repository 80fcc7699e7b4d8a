/*
 * Only original is non-null, so reading it needs no null check, unlike thumbnail.
 */
package com.evvilor.starthubnation.model.community

class Images {
    var thumbnail: String? = null
    var original: String = ""

}
