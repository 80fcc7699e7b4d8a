/*
 * Wraps a socket.io connection for one-to-one chat. The constructor gets a socket from
 * SocketManager with the access token and starts connecting. socketOn and socketOff attach and
 * detach a fixed set of listeners, and the send methods build JSON payloads and emit them.
 * Incoming chat events are parsed from their first JSON argument and passed to a
 * SocketChatCallback on the activity's UI thread. activity, callback and socket are shared mutable
 * fields: socketOff must run before clear, since both methods dereference socket with !!.
 */
package com.evvilor.starthubnation.socket

import android.app.Activity
import android.util.Log
import com.evvilor.starthubnation.utils.AppConstants
import io.socket.client.Ack
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONException
import org.json.JSONObject

/**
 * activity and callback are nullable only so clear can drop them; every chat listener dereferences
 * both with !!, so they must stay set while the listeners are attached.
 */
class UserChatSocket(var activity: Activity?, accessToken: String?, var callback: SocketChatCallback?) {

    private val onConnectError = Emitter.Listener {
        Log.e(TAG, "Socket Connect error")
    }

    private val onConnectTimeout = Emitter.Listener {
        Log.e(TAG, "Socket Connect timeout")
    }

    private val onDisconnect = Emitter.Listener {
        Log.e(TAG, "Socket Disconnected")
    }

    private var socket: Socket? = null

    private val onConnect = Emitter.Listener {
        Log.e(TAG, "Socket Connected")
    }

    private val onReconnect = Emitter.Listener {
        Log.e(TAG, "Socket Reconnect")
    }

    /**
     * The payload is not read; the event only tells the callback to refresh the badge.
     */
    private val onBadgeReceived = Emitter.Listener {
        // socket.io client listeners run off the main thread, so callback work is posted to the
        // activity's UI thread.
        activity!!.runOnUiThread {
            callback!!.onBadgeReceived()
        }
    }

    private val isSeen = Emitter.Listener {
        // Only the first event argument is read, and it is cast to a JSONObject.
        val json = it[0] as JSONObject

        try {
            val senderId = json.getString(AppConstants.SENDER_ID)
            val receiverId = json.getString(AppConstants.RECEIVER_ID)
            Log.e(UserChatSocket::class.java.simpleName, "All messages seen")

            activity!!.runOnUiThread {
                callback!!.allMessagesSeen(senderId, receiverId)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private val onOtherUserOnline = Emitter.Listener {
        Log.e(UserChatSocket::class.java.simpleName, "Other user Online")
        val json = it[0] as JSONObject

        try {

            // lastSeen is read only when the user is offline. For example, {isOnline:true,
            // userId:"7"} yields otherUserOnline(true, "7", "") and no lastSeen key is needed.
            val isOnline = json.getBoolean(IS_ONLINE)
            val userId = json.getString(USER_ID)
            var lastSeen = ""
            if (!isOnline)
                lastSeen = json.getString(LAST_SEEN)

            activity!!.runOnUiThread {
                callback!!.otherUserOnline(isOnline, userId, lastSeen)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val onTypingStarted = Emitter.Listener {
        val json = it[0] as JSONObject

        try {
            val senderId = json.getString(AppConstants.SENDER_ID)
            val receiverId = json.getString(AppConstants.RECEIVER_ID)
            Log.e(UserChatSocket::class.java.simpleName, "Other user typing..")

            activity!!.runOnUiThread { callback!!.isUserTyping(senderId, receiverId) }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private val onTypingStopped = Emitter.Listener {
        val json = it[0] as JSONObject

        try {
            val senderId = json.getString(AppConstants.SENDER_ID)
            val receiverId = json.getString(AppConstants.RECEIVER_ID)
            Log.e(UserChatSocket::class.java.simpleName, "Other user stopped typing..")

            activity!!.runOnUiThread {
                callback!!.stoppedTyping(senderId, receiverId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Listens on the same "sendMessage" event name that sendMessage emits on.
     */
    private val onMessageReceived = Emitter.Listener {
        val json = it[0] as JSONObject

        Log.i(TAG, "Socket Message Received: " + json.toString())

        try {
            val senderId = json.getString(AppConstants.SENDER_ID)
            val receiverId = json.getString(AppConstants.RECEIVER_ID)
            val msg = json.getString(AppConstants.MESSAGE)
            val msgSentAt = json.getString(AppConstants.SENT_AT)
            // Android's getString returns numbers as text, so a type sent as 2 arrives here as
            // "2", and parseInt turns it back into 2.
            val messageType = json.getString(AppConstants.MESSAGETYPE)

            Log.e(UserChatSocket::class.java.simpleName, "Message Received: " + msg)

            activity!!.runOnUiThread {
                callback!!.onMessageReceived(senderId, receiverId, msg, msgSentAt, Integer.parseInt(messageType))
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private val onMessageStatusReceived = Emitter.Listener {
        val json = it[0] as JSONObject
        Log.i(TAG, "Socket message status received: " + json.toString())
    }

    /**
     * Connects only if the socket is not already connected, so a live connection is reused as it
     * is.
     */
    init {
        socket = SocketManager.getInstance(accessToken)
        if (!socket!!.connected())
            socket!!.connect()
    }

    /**
     * Each call adds the listeners again, so pair every socketOn with a socketOff to avoid
     * callbacks firing twice.
     */
    fun socketOn() {
        socket!!.on(Socket.EVENT_CONNECT, onConnect)
        socket!!.on(Socket.EVENT_DISCONNECT, onDisconnect)
        socket!!.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
        socket!!.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout)
        socket!!.on(Socket.EVENT_RECONNECT, onReconnect)
        socket!!.on(EVENT_SEND_MESSAGE, onMessageReceived)
        socket!!.on(EVENT_IS_TYPING, onTypingStarted)
        socket!!.on(EVENT_STOPPED_TYPING, onTypingStopped)
        socket!!.on(EVENT_GET_BADGE, onBadgeReceived)
        socket!!.on(EVENT_IS_ONLINE, onOtherUserOnline)
        socket!!.on(EVENT_IS_MSG_SEEN, isSeen)
        Log.e(TAG, "Socket on")
    }

    fun socketOff() {
        socket!!.off(Socket.EVENT_CONNECT, onConnect)
        socket!!.off(Socket.EVENT_DISCONNECT, onDisconnect)
        socket!!.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
        socket!!.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout)
        socket!!.off(Socket.EVENT_RECONNECT, onReconnect)
        // EVENT_MESSAGE_RECEIVED holds the same "sendMessage" string that socketOn registered
        // under, so this removes that listener.
        socket!!.off(EVENT_MESSAGE_RECEIVED, onMessageReceived)
        socket!!.off(EVENT_IS_TYPING, onTypingStarted)
        socket!!.off(EVENT_STOPPED_TYPING, onTypingStopped)
        socket!!.off(EVENT_GET_BADGE, onBadgeReceived)
        socket!!.off(EVENT_IS_ONLINE, onOtherUserOnline)
        socket!!.off(EVENT_IS_MSG_SEEN, isSeen)
        Log.e(TAG, "Socket off")
    }

    /**
     * Reconnects first if the connection has dropped. isAlternateType picks the numeric type: true
     * sends 2 and false sends 1, which the receiving listener parses back into an Int.
     */
    fun sendMessage(senderId: String?, receiverId: String?, msg: String?, msgSentAt: String?, isAlternateType: Boolean) {
        if (!socket!!.connected())
            socket!!.connect()

        try {
            val json = JSONObject()
            json.put(AppConstants.SENDER_ID, senderId)
            json.put(AppConstants.RECEIVER_ID, receiverId)
            json.put(AppConstants.MESSAGE, msg)

            if (isAlternateType)
                json.put(AppConstants.MESSAGETYPE, 2)
            else
                json.put(AppConstants.MESSAGETYPE, 1)

            json.put(AppConstants.SENT_AT, msgSentAt)

            Log.e(UserChatSocket::class.java.simpleName, "Message Sent: " + msg)
            // The empty Ack accepts the server's acknowledgement and discards it.
            socket?.emit(EVENT_SEND_MESSAGE, json, Ack { })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Typing events carry only the two ids; typingStopped follows the same steps on the
     * "isTypingStop" event.
     */
    fun typingStarted(senderId: String?, receiverId: String?) {
        if (!socket!!.connected())
            socket!!.connect()

        try {
            val json = JSONObject()
            json.put(AppConstants.SENDER_ID, senderId)
            json.put(AppConstants.RECEIVER_ID, receiverId)

            socket?.emit(EVENT_IS_TYPING, json)
            Log.e(UserChatSocket::class.java.simpleName, "typing started.. ")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun typingStopped(senderId: String?, receiverId: String?) {
        if (!socket!!.connected())
            socket!!.connect()

        try {
            val json = JSONObject()
            json.put(AppConstants.SENDER_ID, senderId)
            json.put(AppConstants.RECEIVER_ID, receiverId)

            socket?.emit(EVENT_STOPPED_TYPING, json)
            Log.e(UserChatSocket::class.java.simpleName, "typing stopped.. ")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Emits an empty JSON object on "isSeen", the same event name the isSeen listener handles.
     */
    private fun readMessageConfirmation(messageId: String) {

        try {
            val json = JSONObject()
            socket!!.emit(EVENT_READ_CONFIRMATION, json)


        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * After this runs, any method that uses socket!! throws, and any listener still attached
     * throws on activity!!. Call socketOff before calling this.
     */
    fun clear() {
        activity = null
        callback = null
        socket = null
    }

    /**
     * Each method this class calls is invoked on the activity's UI thread.
     */
    interface SocketChatCallback {
        fun onMessageReceived(senderId: String?, receiverId: String?, msg: String?, msgSentAt: String?, messageType: Int)

        fun isUserTyping(senderId: String, receiverId: String)

        fun stoppedTyping(senderId: String, receiverId: String)

        fun onMessageSentSuccessfully(timestamp: String)

        fun otherUserOnline(isOnline: Boolean, userId: String, lastSeen: String)

        fun allMessagesSeen(senderId: String, receiverId: String)

        fun onBadgeReceived()

    }

    companion object {

        internal val TAG = "UserChatSocket"

        /**
         * EVENT_MESSAGE_RECEIVED and EVENT_SEND_MESSAGE share one string, as do EVENT_IS_MSG_SEEN
         * and EVENT_READ_CONFIRMATION.
         */
        private val EVENT_MESSAGE_RECEIVED = "sendMessage"
        private val EVENT_SEND_MESSAGE = "sendMessage"
        private val EVENT_IS_MSG_SEEN = "isSeen"
        private val EVENT_IS_TYPING = "isTyping"
        private val EVENT_STOPPED_TYPING = "isTypingStop"
        private val EVENT_READ_CONFIRMATION = "isSeen"
        private val EVENT_GET_BADGE = "getBadge"
        private val EVENT_IS_ONLINE = "isOnline"
        /**
         * These are JSON keys read by onOtherUserOnline. IS_ONLINE has the same text as the
         * EVENT_IS_ONLINE event name.
         */
        internal val IS_ONLINE = "isOnline"
        internal val USER_ID = "userId"
        internal val LAST_SEEN = "lastSeen"
    }
}
