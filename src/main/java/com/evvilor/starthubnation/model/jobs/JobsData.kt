/*
 * Mutable job posting record whose fields are all nullable and start as null; coordinates and
 * salary bounds are kept as strings, not numbers.
 */
package com.evvilor.starthubnation.model.jobs

import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.stories.UserId

class JobsData {
    var _id: String? = null
    var key: String? = null
    var lat: String? = null
    var long: String? = null
    var payType: String? = null
    var createdOn: Long? = null
    var maxSalary: String? = null
    var minSalary: String? = null
    var ownJobPost: Boolean? = null
    var image: ImageUrl? = null
    var location: String? = null
    var company: String? = null
    var countryCode: String? = null
    var phoneNumber: String? = null
    var description: String? = null
    var title: String? = null
    /**
     * adminId and userId share the UserId type from the stories model.
     */
    var adminId: UserId? = null
    var userId: UserId? = null
}
