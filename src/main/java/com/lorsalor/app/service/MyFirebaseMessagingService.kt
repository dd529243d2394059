/*
 * Turns incoming push messages into system notifications and reports refreshed push tokens to a
 * configured server. When a message with a notification payload arrives, onMessageReceived passes
 * its title, body and data map to sendNotification. That method builds a notification whose tap
 * opens MainLorsaLorActivity with the data as extras. When a new token arrives, onNewToken stores
 * it in shared preferences and then posts it, along with the device, session and user ids, to
 * LorsaLorConfig.LorsaLor_FCM_INFO through the service's single OkHttpClient.
 */
package com.lorsalor.app.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.android.device.utils.DeviceUtils
import com.lorsalor.app.pyoui.MainLorsaLorActivity
import com.lorsalor.app.pyoutils.LorsaLorConfig
import com.lorsalor.app.pyoutils.LogLorsaLorUtils
import com.lorsalor.app.pyoutils.SharedPrefLorsaLorUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.peramigo.ph.loan.app.R

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * One client per service instance, reused by every token upload this instance makes.
     */
    private val mOkHttpClient = OkHttpClient()

    /**
     * Data-only messages, which have no notification payload, are only logged and produce no
     * notification.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        LogLorsaLorUtils.i("onMessageReceived: ${message.from} - ${message.data}")
        // Check if message contains a notification payload
        message.notification?.let {
            LogLorsaLorUtils.i("Message Notification Body: ${it.title}-${it.body}")
            // A missing title or body becomes the literal text "null" through toString. The data
            // map is copied, and each of its entries becomes an intent extra.
            sendNotification(it.title.toString(), it.body.toString(), message.data.toMap())
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogLorsaLorUtils.i("onNewToken(Refreshed token): $token")
        // The token is stored before the upload starts, so it stays saved whether or not the
        // network call succeeds.
        SharedPrefLorsaLorUtils.setFcmToken(this, token)
        uploadLorsaLorFCMInfo(this, token)
    }

    /**
     * Reads the session id, user id and auth token from shared preferences at call time and sends
     * them in one JSON POST.
     */
    private fun uploadLorsaLorFCMInfo(context: Context, fcmToken: String) {
        val sessionId = SharedPrefLorsaLorUtils.getSessionId(context)

        val jsonBodyObj = JSONObject()
        jsonBodyObj.put("appName", "Credi_Vanta")
        jsonBodyObj.put("deviceId", DeviceUtils.getGaid(context))
        jsonBodyObj.put("packageName", packageName)
        jsonBodyObj.put("sessionId", sessionId)
        jsonBodyObj.put("token", fcmToken)
        val userId = SharedPrefLorsaLorUtils.getUserId(context)
        // A user id of 0 is treated as no signed-in user, so the field is left out of the body,
        // while the userId header below still carries "0".
        if (userId != 0) {
            jsonBodyObj.put("userId", userId)
        }
        val request = Request.Builder()
            .url(LorsaLorConfig.LorsaLor_FCM_INFO)
            .addHeader("token", SharedPrefLorsaLorUtils.getToken(context).toString())
            .addHeader("userId", userId.toString())
            .post(
                jsonBodyObj.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            )
            .build()
        LogLorsaLorUtils.i("FCMInfo(onNewToken): ${request.url}${jsonBodyObj}")
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, so the
        // service thread is not blocked. Network failures are dropped without a retry.
        mOkHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // use closes the body on every path, and the body is only read and logged for
                    // a 2xx response.
                    response.body?.use { body ->
                        if (response.isSuccessful) {
                            LogLorsaLorUtils.i("onResponse(FCMInfo): ${body.string()}")
                        }
                    }
                } catch (e: Exception) {
                    // Errors while reading the response are swallowed, and their stack trace is
                    // printed only when the debug flag is on.
                    if (LorsaLorConfig.SHOW_DEBUG) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun sendNotification(
        messageTitle: String,
        messageBody: String,
        extraData: Map<String, String>? = null
    ) {
        // With CLEAR_TOP and SINGLE_TOP, an already running MainLorsaLorActivity is brought
        // forward and gets the intent in onNewIntent instead of a new instance.
        val intent = Intent(this, MainLorsaLorActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Add extra data if available
            extraData?.forEach { (key, value) ->
                putExtra(key, value)
            }
        }

        // Request code 0 combined with FLAG_UPDATE_CURRENT makes each new notification overwrite
        // the extras of the one PendingIntent. Extras do not make intents distinct, so an older
        // notification still on screen also opens with the latest data.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val channelId = "fcm_default_channel"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Set channel ID for Android O+
            notificationBuilder.setChannelId(channelId)
            // Recreating a channel that already has this id does not change its importance or
            // vibration, so only the first call's settings take effect.
            val channel = NotificationChannel(
                channelId,
                "FCM Notifications",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Firebase Cloud Messaging notifications"
                enableLights(true)
                // The values are durations in milliseconds, alternating off and on: wait 0,
                // vibrate 1000, pause 500, vibrate 1000.
                vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                enableVibration(true)
            }
            notificationManager.createNotificationChannel(channel)
        }
        // Because the notification id is fixed at 0, each new message replaces the previous
        // notification instead of stacking beside it.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
