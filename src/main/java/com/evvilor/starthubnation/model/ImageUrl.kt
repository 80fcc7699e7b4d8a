/*
 * Holds two nullable strings, original and thumbnail, both starting as null.
 */
package com.evvilor.starthubnation.model

class ImageUrl
{
    var original: String? = null

    var thumbnail: String? = null
}
