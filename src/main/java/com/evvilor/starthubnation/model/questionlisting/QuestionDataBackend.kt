/*
 * Pairs one question with its answer, both nullable and null by default.
 */
package com.evvilor.starthubnation.model.questionlisting

data class QuestionDataBackend (
    var question: String? = null,
    var answer: String? = null)
