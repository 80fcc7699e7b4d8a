/*
 * Carries a status code, message and nullable list of company entries.
 */
package com.evvilor.starthubnation.model.companylisting

class CompanyListMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<CompanyListData>? = null
}
