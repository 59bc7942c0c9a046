/*
 * Covers push notifications. Logging in requests a Beams token from the backend and subscribes the
 * device to the breaking-news interest. A data message handed to the messaging service shows a
 * Breaking News notification, and tapping it opens MainActivity with the message's url. Before any
 * test, the companion installs a content handler so that the notification image fetched from the
 * test backend comes back as a plain stream.
 */
package com.melvetro.main.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import com.melvetro.main.BackendTest
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.giveTheDeviceAnId
import com.melvetro.main.logInAs
import com.melvetro.main.requestsTo
import com.melvetro.main.services.notifications.MyMessagingService
import com.melvetro.main.ui.main.MainActivity
import com.pusher.pushnotifications.PushNotifications
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ContentHandler
import java.net.URLConnection

/** Beams registration and the data messages Google delivers to the app's messaging service. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest : BackendTest() {
    companion object {
        /**
         * Stands in for Android's URLConnection, which hands any content (an image too) over as the
         * response stream; the JDK's would decode images into an AWT image source.
         */
        @BeforeClass @JvmStatic fun androidContentHandling() = URLConnection.setContentHandlerFactory {
            // The JDK lets the content handler factory be set only once per JVM and throws an
            // Error on a second call, so it is set in a class-level static method.
            object : ContentHandler() {
                /**
                 * Every content type, images included, is returned as the connection's raw input
                 * stream.
                 */
                override fun getContent(connection: URLConnection): Any = connection.getInputStream()
            }
        }
    }

    /**
     * Each test starts with a device id.
     */
    @Before fun device() = giveTheDeviceAnId()

    /**
     * A getter, so each use returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun loginSubscribesBreakingNewsAndBindsTheUserToBeams() {
        logInAs(7)
        // The token request follows the login without being awaited by it, so the test polls for
        // it.
        awaitUntil("the Beams token request") { requestsTo("pusher/beams-auth").isNotEmpty() }
        requestsTo("pusher/beams-auth").forEach {
            assertEquals("GET", it.method)
            // Every token request is a GET with the user id plus the -bee suffix in its query,
            // authorised with the login's bearer token.
            assertEquals("7-bee", it.query["user_id"])
            assertTrue(it.authorization!!.startsWith("Bearer tok-"))
        }
        assertTrue("bee-breaking-news" in PushNotifications.getDeviceInterests())
    }

    @Test
    fun dataMessageShowsABreakingNewsNotificationThatOpensItsUrl() {
        // The service is built and created directly; the test then hands it messages as Google
        // would.
        val service = Robolectric.buildService(MyMessagingService::class.java).create().get()
        val url = "https://news.example/news/council-votes-to-rename-tuesday"
        // Google hands the service each message; the first lacks its url and shows nothing.
        service.onMessageReceived(RemoteMessage(bundleOf("title" to "No link", "body" to "Body", "displayImageUrl" to "default")))
        service.onMessageReceived(RemoteMessage(bundleOf("title" to "Tuesday renamed", "body" to "The council voted.",
            "url" to url, "displayImageUrl" to "${TestBackend.server.origin}/img/tuesday.png")))

        val shown = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification is polled for, not read straight after the call.
        awaitUntil("the notification") { shown.allNotifications.isNotEmpty() }
        // single: the message without a url posted nothing, so only one notification exists.
        val notification = shown.allNotifications.single()
        assertEquals("Breaking News", notification.channelId)
        assertEquals("Tuesday renamed", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("The council voted.", notification.extras.getString(Notification.EXTRA_TEXT))
        // The image named by displayImageUrl was fetched once.
        assertEquals(1, TestBackend.server.requests.count { it.path == "/img/tuesday.png" })

        // A tap opens the main screen with the message's url.
        notification.contentIntent.send()
        // Sending the pending intent records the started activity on the shadow application.
        val opened: Intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals(url, opened.getStringExtra("url"))
    }
}
