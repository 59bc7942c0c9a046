/*
 * Checks the Notifications tab badge in MainActivity against two sources of the unread count: the
 * backend's getNewNotificationCount reply and events published on the user's private Pusher
 * channel. Each test sets the count on TestBackend's server, logs in, launches the app and polls
 * with awaitUntil until the badge's visibility and text match. requestsTo counts the calls made so
 * far, so a wait can require a fresh read rather than an earlier one. Both tests check that a zero
 * count hides the badge and is stored as 0 in AppPreferences.newNotificationCount.
 */
package com.melvetro.main.notifications

import android.view.View
import android.widget.TextView
import com.melvetro.main.BackendTest
import com.melvetro.main.R
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.giveTheDeviceAnId
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.followStartedActivity
import com.melvetro.main.launchApp
import com.melvetro.main.logInAs
import com.melvetro.main.logOutQuietly
import com.melvetro.main.requestsTo
import com.melvetro.main.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The unread count on the Notifications tab's badge, from the REST count and from Pusher events. */
@RunWith(RobolectricTestRunner::class)
class UnreadCountTest : BackendTest() {
    /**
     * giveTheDeviceAnId runs before each test, ahead of any login or launch in the test body.
     */
    @Before fun device() = giveTheDeviceAnId()
    /**
     * findViewById runs on each call, so every poll reads the badge view the activity holds at
     * that moment.
     */
    private fun MainActivity.badge() = findViewById<TextView>(R.id.notifications_badge)

    @Test
    fun restCountShowsOnTheBadgeAndZeroHidesIt() {
        // setUnread(7, 4) gives user 7 four unread notifications, so the badge must read "4".
        TestBackend.server.setUnread(7, 4)
        logInAs(7)
        launchApp()
        val main = followStartedActivity() as MainActivity
        awaitUntil("the count on the badge") { main.badge().visibility == View.VISIBLE && main.badge().text == "4" }

        // A renewed login makes the account screen read the count again.
        TestBackend.server.setUnread(7, 0)
        // The wait below needs more requests than this number, so it passes only after the count
        // was read again following the second login.
        val asked = requestsTo("user/getNewNotificationCount").size
        logInAs(7)
        awaitUntil("the badge to go") { requestsTo("user/getNewNotificationCount").size > asked && main.badge().visibility == View.GONE }
        // Zero must be stored as well as shown.
        assertEquals(0, AppPreferences.newNotificationCount)
    }

    @Test
    fun pusherEventsOnTheUsersChannelSetTheBadge() {
        TestBackend.server.setUnread(7, 4)
        logInAs(7)
        // Counted before launch, so the REST wait below can require two reads made after it.
        val asked = requestsTo("user/getNewNotificationCount").size
        launchApp()
        val main = followStartedActivity() as MainActivity
        // Private channel name for user 7; the broadcasting/auth request must ask for exactly this
        // name.
        val channel = "private-user-notifications-bee.7"
        awaitUntil("the subscription to the user's channel") { TestBackend.server.pusher.isSubscribed(channel) }
        // last() takes the newest auth request, the one made for this subscription.
        assertEquals(channel, requestsTo("broadcasting/auth").last().query["channel_name"])
        // Both REST reads (main screen and account screen) are answered before the events come.
        awaitUntil("the REST count") { requestsTo("user/getNewNotificationCount").size >= asked + 2 && main.badge().text == "4" }
        // With the default, a half-second pause, so a late REST reply cannot overwrite the count
        // the events set.
        settle()

        // The two event names carry the count under different keys, count here and
        // newNotificationCount below, and the badge must follow both.
        assertEquals(1, TestBackend.server.pusher.publish(channel, "App\\Events\\AppUserNotificationPublished", """{"count":9}"""))
        awaitUntil("the event's count on the badge") { main.badge().visibility == View.VISIBLE && main.badge().text == "9" }
        // A zero from the second event type must hide the badge rather than show "0".
        TestBackend.server.pusher.publish(channel, "App\\Events\\UserNotificationPublished", """{"newNotificationCount":0}""")
        awaitUntil("the badge to go") { main.badge().visibility == View.GONE }
        assertEquals(0, AppPreferences.newNotificationCount)

        // Logging out closes the connection.
        logOutQuietly()
        awaitUntil("the connection to close") { !TestBackend.server.pusher.isSubscribed(channel) }
    }

    /**
     * Passes the time through awaitUntil, whose condition turns true once ms milliseconds of
     * wall-clock time are over.
     */
    private fun settle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        awaitUntil("a pause") { System.currentTimeMillis() > end }
    }
}
