/*
 * Exercises the settings screen that the More tab's Settings row opens in an
 * EmptyFragmentActivity. It covers the rows built from the server's notification preferences, and
 * switches that send enable or disable requests and keep the value in AppNotifications. It also
 * covers the text size tabs, and the Breaking News switch that sets a Beams interest. It checks
 * that a recycled row and a recreated screen keep their state. openSettings is the shared way in.
 * The top-level helpers at the end walk the view tree to find rows, titles and switches by text,
 * and they see only laid-out views. That is why the h2000dp qualifier makes the screen tall enough
 * to lay out every row.
 */
package com.melvetro.main.notifications

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import com.melvetro.main.BackendTest
import com.melvetro.main.R
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.giveTheDeviceAnId
import com.melvetro.main.core.AppNotifications
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.AppTextSize
import com.melvetro.main.core.base.EmptyFragmentActivity
import com.melvetro.main.followStartedActivity
import com.melvetro.main.idle
import com.melvetro.main.launchApp
import com.melvetro.main.logInAs
import com.melvetro.main.requestsTo
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.ui.settings.ListEvents
import com.melvetro.main.ui.settings.SettingsFragment
import com.pusher.pushnotifications.PushNotifications
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The settings screen opened from the More tab. A tall screen, so every row is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SettingsTest : BackendTest() {
    @Before fun device() = giveTheDeviceAnId()
    @Test
    fun settingsListTheServersPreferencesAndASwitchIsStoredOnTheServer() {
        logInAs(7)
        val (main, settings) = openSettings()
        // Section headers (General, Notifications) and their items appear together, in order, as
        // title texts.
        assertEquals(listOf("General", "Text Size", "Haptic Feedback", "Bug Reporting", "Notifications", "Breaking News",
            "Replies", "Comments on Headlines", "Mentions", "Friend Requests", "New Follows"), settings.rowTitles())
        // User 7's server preferences: reply, comment and friend on; mention and follow off.
        assertEquals(listOf(true, true, false, true, false), AppNotifications.values().map { settings.switchOf(it.title).isChecked })

        // The tap sends updatePushNotificationPref/mention/enable; the wait also needs the
        // progress overlay hidden, which follows the server's answer.
        settings.switchOf("Mentions").performClick()
        awaitUntil("the server's answer") { settings.findViewById<View>(R.id.progress_overlay).visibility == View.GONE &&
            requestsTo("updatePushNotificationPref/mention/enable").isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        assertEquals(true, (TestBackend.server.user(7)["prefs"] as Map<String, Any?>)["mention"])
        // The local copy in AppNotifications follows the server.
        assertTrue(AppNotifications.MENTIONS.get())
        assertTrue(settings.switchOf("Mentions").isChecked)

        settings.switchOf("Replies").performClick()
        // Turning a switch off is checked three ways in one wait: the backend's prefs, the switch
        // state and the disable request.
        awaitUntil("the server's answer to turning replies off") {
            @Suppress("UNCHECKED_CAST")
            (TestBackend.server.user(7)["prefs"] as Map<String, Any?>)["reply"] == false && !settings.switchOf("Replies").isChecked &&
                requestsTo("updatePushNotificationPref/reply/disable").isNotEmpty()
        }
        assertFalse(AppNotifications.REPLIES.get())

        // The font size is stored and the page already open on the main screen follows it.
        val tabs = settings.findViewById<TabLayout>(R.id.font_type)
        // Default is the tab selected at first.
        assertEquals("Default", tabs.getTabAt(tabs.selectedTabPosition)!!.text)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == "Large" }.view.performClick()
        assertEquals(AppTextSize.LARGE, AppPreferences.textSize)
        val pages = main.window.decorView.all().filterIsInstance<WebView>()
        // At least one page must exist, or the loop below would pass with nothing checked.
        assertTrue(pages.isNotEmpty())
        // Every WebView on the main screen, still alive behind settings, now has a text zoom of
        // 125.
        pages.forEach { assertEquals(125, it.settings.textZoom) }
    }

    @Test
    fun aRecycledSwitchRowAndARecreatedScreenKeepEachSetting() {
        logInAs(7)
        val (_, shown) = openSettings()
        // The Friend Requests row (on) is bound again to New Follows (off), as a recycled row is.
        val list = shown.list()
        // The holder of the row that holds the Friend Requests switch.
        val row = list.findContainingViewHolder(shown.switchOf("Friend Requests"))!!
        // Binds that holder at New Follows' position, as the list does when it recycles a row.
        list.adapter!!.bindViewHolder(row, shown.rowTitles().indexOf("New Follows"))
        idle()
        // The switch now shows New Follows, which is off.
        assertFalse(row.itemView.findViewById<SwitchMaterial>(R.id.switch_item).isChecked)
        // Rebinding changed no setting: Friend Requests stays on locally, and no disable request
        // was sent.
        assertTrue(AppNotifications.FRIEND_REQUESTS.get())
        assertTrue(requestsTo("updatePushNotificationPref/friend/disable").isEmpty())

        // Turned and built again, the screen keeps the fragment it had, with its state.
        val controller = Robolectric.buildActivity(EmptyFragmentActivity::class.java, shown.intent).setup()
        val model = (controller.get().supportFragmentManager.fragments.single() as SettingsFragment).viewModel
        controller.recreate()
        // After recreate the fragment hands back the same view model instance, so the screen's
        // state carries over.
        assertSame(model, (controller.get().supportFragmentManager.fragments.single() as SettingsFragment).viewModel)
    }

    @Test
    fun aListUpdatedWithEqualItemsEndsAsItsNewContents() {
        // ListEvents on its own: updating with two equal items, then with one, must leave exactly
        // the newest list, e.g. two Notifications entries, then one.
        val rows = ListEvents<String>()
        rows.updateAll(listOf("Notifications", "Notifications"))
        assertEquals(listOf("Notifications", "Notifications"), rows.toList())
        rows.updateAll(listOf("Notifications"))
        assertEquals(listOf("Notifications"), rows.toList())
    }

    @Test
    fun breakingNewsSwitchSetsTheBeamsInterest() {
        logInAs(7)
        val (_, settings) = openSettings()
        // The switch starts on, with the interest already set at login.
        assertTrue(settings.switchOf("Breaking News").isChecked)
        assertTrue("bee-breaking-news" in PushNotifications.getDeviceInterests())

        // Each tap toggles the interest at once, with nothing awaited in between.
        settings.switchOf("Breaking News").performClick()
        assertFalse("bee-breaking-news" in PushNotifications.getDeviceInterests())
        settings.switchOf("Breaking News").performClick()
        assertTrue("bee-breaking-news" in PushNotifications.getDeviceInterests())

        // With the channel turned off in the system settings, turning the switch on opens them instead.
        settings.getSystemService(NotificationManager::class.java)
            .createNotificationChannel(NotificationChannel("Breaking News", "Breaking News", NotificationManager.IMPORTANCE_NONE))
        // With the channel at IMPORTANCE_NONE, the first tap turns the switch off and drops the
        // interest. The second tap, turning it on, opens the system's notification settings for
        // that channel instead of adding the interest back.
        settings.switchOf("Breaking News").performClick()
        settings.switchOf("Breaking News").performClick()
        assertFalse("bee-breaking-news" in PushNotifications.getDeviceInterests())
        // The started activity is the app notification settings page, with the Breaking News
        // channel id as an extra.
        val opened = shadowOf(settings).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
        assertEquals("Breaking News", opened.getStringExtra(android.provider.Settings.EXTRA_CHANNEL_ID))
    }

    /** Starts the app and taps Settings on the More tab. */
    private fun openSettings(): Pair<MainActivity, Activity> {
        launchApp()
        val main = followStartedActivity() as MainActivity
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.nav_more
        // The More tab's rows appear after launch, so the test waits until Settings is a shown
        // row.
        awaitUntil("the More tab") { main.window.decorView.row("Settings") != null }
        main.window.decorView.row("Settings")!!.performClick()
        // Settings opens in its own EmptyFragmentActivity rather than inside the tab.
        val settings = followStartedActivity() as EmptyFragmentActivity
        // The list fills only once the preferences are fetched, so the test waits for its first
        // child.
        awaitUntil("the settings list") { settings.list().childCount > 0 }
        return main to settings
    }
}

/**
 * Every list helper reads the activity's view with the recyclerview id.
 */
internal fun Activity.list() = findViewById<RecyclerView>(R.id.recyclerview)

/**
 * Titles of laid-out rows only, in view tree order, section headers and items alike.
 */
internal fun Activity.rowTitles() = list().all().filter { it.id == R.id.title }.map { (it as TextView).text.toString() }

/**
 * Takes the first title view with exactly that text and finds switch_item in its parent; it throws
 * if no title matches.
 */
internal fun Activity.switchOf(title: String): SwitchMaterial =
    (list().all().first { it.id == R.id.title && (it as TextView).text == title }.parent as View).findViewById(R.id.switch_item)

/**
 * Depth first, each view before its children, starting with the view itself.
 */
internal fun View.all(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

/** The shown RecyclerView row holding a text [title]. */
internal fun View.row(title: String): View? = all().firstOrNull { it is TextView && it.isShown && it.text.toString() == title }
    ?.let { generateSequence(it) { v -> v.parent as? View }.firstOrNull { v -> v.parent is RecyclerView } }
