/*
 * Carries a status code, message and nullable list of packages.
 */
package com.evvilor.starthubnation.model.displaypackages

class PackagesMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<PackagesData>? = null
}
