/*
 * Wraps a status code, a message and an optional list of job postings.
 */
package com.evvilor.starthubnation.model.jobs

class JobsMain {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<JobsData>? = null
}
