/*
 * Holds one company's name, website, description, count and cover image; every field starts null.
 */
package com.evvilor.starthubnation.model.companylisting

import com.evvilor.starthubnation.model.ImageUrl

class CompanyListData {
    var companyName: String? = null
    var webSite: String? = null
    var description: String? = null
    var count: Int? = null
    var coverImage: ImageUrl? = null
}
