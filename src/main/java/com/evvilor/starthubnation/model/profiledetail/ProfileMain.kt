/*
 * Wraps a status code and a message around one optional ProfileData payload.
 */
package com.evvilor.starthubnation.model.profiledetail

class ProfileMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: ProfileData? =  null
}
