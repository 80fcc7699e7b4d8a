/*
 * Plain holder whose fields all start as null; count and image are strings, while orderCount and
 * newsCount are integers.
 */
package com.evvilor.starthubnation.model

class NewArray {
        var count: String? = null
        var image: String? = null
        var name: String? = null
        var type: String? = null
        var _id: String? = null
        var orderCount: Int? = null
        var newsCount: Int? = null
}
