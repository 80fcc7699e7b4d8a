/*
 * Holds one process-wide Socket.IO client, created lazily by the first getInstance call.
 * disconnect closes it and clears the reference, so the next getInstance builds a new client from
 * the token it is given.
 */
package com.evvilor.starthubnation.socket

import io.socket.client.IO
import io.socket.client.Socket
import java.net.URISyntaxException
import java.net.URLEncoder

object SocketManager {

    /**
     * The token is only used when no socket exists. A null token becomes the text "null" through
     * toString before URL encoding.
     */
    fun getInstance(accessToken: String?): Socket? {
        if (socket == null) {
            try {
                val opts = IO.Options()
                opts.query = "userId=" + URLEncoder.encode(accessToken.toString(), "UTF-8") + "&userType=" + "USER"
                opts.reconnection = true
                // The server address comes from the "starthub.socket" system property, falling
                // back to the default shown. A malformed URI is printed and leaves the function
                // returning null.
                socket = IO.socket(System.getProperty("starthub.socket", "http://203.0.113.1:8002/"), opts)
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }

        }
        return socket
    }

    private var socket: Socket? = null

    fun disconnect() {
        if (socket != null) {
            socket!!.disconnect()
            socket = null
        }
    }
}
