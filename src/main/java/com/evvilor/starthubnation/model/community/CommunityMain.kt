/*
 * Wraps a status code, message and a list of CmmunityData, all initially null.
 */
package com.evvilor.starthubnation.model.community

class CommunityMain {
    var message: String? = null
    var statusCode: Int? = null
    var data: List<CmmunityData>? =null
}
