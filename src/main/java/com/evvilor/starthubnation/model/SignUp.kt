/*
 * Wraps one SignUpData payload with a message and a status code, all nullable.
 */
package com.evvilor.starthubnation.model

class SignUp {


        var data: SignUpData? = null
        var message: String? = null
        var statusCode: Int? = null

}
