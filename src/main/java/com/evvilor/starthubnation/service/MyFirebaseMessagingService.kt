/*
 * Turns every incoming FCM data message into a system notification that opens HomeActivity.
 * sendNotification reads "type", "msg" and "id" from the data map. For type "7" it adds one-to-one
 * chat extras, and for any other type it broadcasts "showRedDot". For type "8" it adds the message
 * as "adminpp". It then sets the common extras and task flags, and setNotification posts the
 * notification unless ChatOneToOneActivity's static state shows that chat is already being viewed.
 */
package com.evvilor.starthubnation.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.ui.home.HomeActivity
import com.evvilor.starthubnation.ui.home.chat.chatonetoone.ChatOneToOneActivity
import java.io.Serializable

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        sendNotification(remoteMessage)
    }

    private fun sendNotification(remoteMessage: RemoteMessage?) {
        val intent: Intent?
        var pushType: String? = remoteMessage?.data?.get("type")
        val pushMessage: String? = remoteMessage?.data?.get("msg")
        val pushId: String? = remoteMessage?.data?.get("id")

        // Turning a missing type into "" sends it down the else branch, so it still triggers the
        // red-dot broadcast and a notification.
        if (pushType == null) { pushType = "" }

        intent = Intent(this, HomeActivity::class.java)
        when (pushType) {
            "7" -> {  // ONE TO ONE CHAT
                val pushImage: String? = remoteMessage?.data?.get("imageUrl")
                val pushUserName: String? = remoteMessage?.data?.get("userName")
                val pushIsOnline: String? = remoteMessage?.data?.get("isOnline")
                val pushLastSeen: String? = remoteMessage?.data?.get("lastSeen")

                intent.putExtra("image", pushImage)
                intent.putExtra("name", pushUserName)
                // toBoolean gives true only for "true", ignoring case, and false otherwise. A
                // missing value stays null, and the Serializable? cast lets that nullable value be
                // stored as an extra.
                intent.putExtra("isOnline", pushIsOnline?.toBoolean() as Serializable?)
                intent.putExtra("lastSeen", pushLastSeen)
            }
            else -> sendBroadcast(Intent("showRedDot"))
        }
        //8-admin chat page
        when (pushType) {
            "8" -> intent.putExtra("adminpp", "" + pushMessage)
        }

        intent.putExtra("type", pushType)
        intent.putExtra("id", pushId)

        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK with
        // CLEAR_TOP makes HomeActivity the only activity in the fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        if (pushType == "7") {  // Skip the notification while messageNotification is set and the message comes from the same chat user.
            // Example: with messageNotification true and userId "42", a type-"7" push with id "42"
            // is dropped, while one with id "43" is still shown.
            if (!ChatOneToOneActivity.messageNotification || ChatOneToOneActivity.userId != pushId) {
                setNotification(intent, pushMessage, pushType)
            }
        } else {
            setNotification(intent, pushMessage, pushType)
        }
    }

    private fun setNotification(intent: Intent, pushMessage:String?, pushType: String?) {
        // The millisecond clock truncated to Int serves as both request code and notification id.
        // Each notification therefore gets its own PendingIntent and does not replace earlier
        // ones, unless two arrive in the same millisecond.
        val uniqueId = System.currentTimeMillis().toInt()
        // FLAG_ONE_SHOT means the pending intent can be used only once.
        val pendingIntent = PendingIntent.getActivity(this, uniqueId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The app name is used as both the channel id and the channel's visible name.
        val channelId = getString(R.string.app_name)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O. Creating one with an existing id again leaves its
        // importance unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(mChannel)
        }

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(pushMessage)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(pushMessage))
                .setSound(defaultSoundUri)

            notificationBuilder.setSmallIcon(R.drawable.status_icon)

        notificationBuilder.setContentIntent(pendingIntent)

        notificationManager.notify(uniqueId /* ID of notification */, notificationBuilder.build())
    }
}
