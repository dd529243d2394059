/*
 * Checks, under Robolectric, how MyFirebaseMessagingService handles pushes and new tokens. Pushes
 * built from a Bundle go straight to onMessageReceived, and the shadow NotificationManager shows
 * what was posted. For tokens, a MockWebServer takes the app server's place by rewriting
 * LorsaLorConfig.BASE_URL. Each token test waits for the logged response before reading the
 * recorded request.
 */
package com.lorsalor.app.service

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.lorsalor.app.pyoui.MainLorsaLorActivity
import com.lorsalor.app.pyoutils.LogLorsaLorUtils
import com.lorsalor.app.pyoutils.LorsaLorConfig
import com.lorsalor.app.pyoutils.SharedPrefLorsaLorUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    /**
     * JUnit makes a new test instance per test, so each test gets a freshly created service,
     * notification list and server.
     */
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    private val notifications = shadowOf(service.getSystemService(NotificationManager::class.java))
    /**
     * Opens the same file SharedPrefLorsaLorUtils uses, so tests can preset userId and read back
     * fcmToken directly.
     */
    private val prefs = service.getSharedPreferences(SharedPrefLorsaLorUtils.PREFS_NAME, Context.MODE_PRIVATE)
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    private fun push(vararg entries: Pair<String, String>) =
        RemoteMessage(Bundle().apply { entries.forEach { putString(it.first, it.second) } })

    @Test
    fun notificationPushShowsNotificationThatOpensMainActivityWithData() {
        // gcm.n.e set to "1" marks the message as carrying a notification, with title and body
        // taken from the gcm.n keys; "id" is plain data.
        service.onMessageReceived(push("gcm.n.e" to "1", "gcm.n.title" to "Hi", "gcm.n.body" to "There", "id" to "7"))

        val notification = notifications.allNotifications.single()
        assertEquals("Hi", notification.extras.getString("android.title"))
        assertEquals("There", notification.extras.getString("android.text"))
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainLorsaLorActivity::class.java.name, intent.component!!.className)
        // The push's data keys are expected as string extras on the intent that the notification's
        // tap sends.
        assertEquals("7", intent.getStringExtra("id"))
    }

    @Test
    fun dataOnlyPushShowsNothing() {
        service.onMessageReceived(push("id" to "7"))

        assertTrue(notifications.allNotifications.isEmpty())
    }

    private fun uploadToken(): RecordedRequest {
        server.enqueue(MockResponse().setBody("ok"))
        // url() also starts the server on a free port; its trailing slash lets fcm/info append
        // cleanly.
        LorsaLorConfig.BASE_URL = server.url("/").toString()

        service.onNewToken("push-token")

        // The response callback logs the answer: wait for it before the server shuts down.
        val deadline = System.currentTimeMillis() + 5000
        // Polls the shadow log every 10 ms; if the line has not appeared within 5 seconds, the
        // assertion fails the test.
        while (ShadowLog.getLogsForTag(LogLorsaLorUtils.TAG).none { it.msg == "onResponse(FCMInfo): ok" }) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
        // The request was recorded before the response was logged, so this returns without
        // waiting.
        return server.takeRequest()
    }

    @Test
    fun newTokenIsSavedAndUploadedWithoutUserIdZero() {
        val request = uploadToken()
        val body = JSONObject(request.body.readUtf8())

        assertEquals("push-token", prefs.getString("fcmToken", null))
        assertEquals("/fcm/info", request.path)
        assertEquals("push-token", body.getString("token"))
        assertEquals("com.peramigo.ph.loan.app", body.getString("packageName"))
        // With userId unset it reads as 0: the test expects the body to omit the key while the
        // header still carries "0".
        assertFalse(body.has("userId"))
        assertEquals("0", request.getHeader("userId"))
    }

    @Test
    fun setUserIdIsSentInBodyAndHeader() {
        // commit() writes synchronously, so the service reads 42 when the token arrives.
        prefs.edit().putInt("userId", 42).commit()

        val request = uploadToken()
        val body = JSONObject(request.body.readUtf8())

        assertEquals(42, body.getInt("userId"))
        assertEquals("42", request.getHeader("userId"))
    }
}
