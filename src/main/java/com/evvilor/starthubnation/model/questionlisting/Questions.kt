/*
 * Wraps a status code and a message around a nullable list of QuestionsData.
 */
package com.evvilor.starthubnation.model.questionlisting

class Questions {
    var statusCode: Int? = null
    var message: String? = null
    var data: List<QuestionsData>? =  null
}
