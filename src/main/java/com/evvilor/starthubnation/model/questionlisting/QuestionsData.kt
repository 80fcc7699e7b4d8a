/*
 * Holds one question entry with its answer, order and creation time as a data class, with value
 * equality; answerType and questionType default to non-null empty strings.
 */
package com.evvilor.starthubnation.model.questionlisting

data class QuestionsData (var _id: String? = null,
                          var key: String? = null,
                          var createdOn: Long? = null,
                          var order: Int?= null,
                          var question: String? = null,
                          var answer: String? = null,
                          var answerType: String = "",
                          var questionType: String = "")
