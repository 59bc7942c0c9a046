/*
 * Drives the logged-in More tab under Robolectric against the test backend. Each account test logs
 * a user in through the repository, waits for the stored user info, launches the app and follows
 * the started MainActivity to its More tab. It then reads the header, taps rows and checks which
 * screen or page each row opens. Pages open inside the tab as web view fragments, so openedPage
 * reads the newest one's WebView, whose shadow holds the last loaded URL and headers. The last
 * test stores a login directly and waits for the fetched user info to rewrite it in memory and in
 * preferences.
 */
package com.melvetro.main.account

import androidx.fragment.app.FragmentActivity
import com.melvetro.main.BackendTest
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.fragments.EmptyToolbarTitleSearchFragment
import com.melvetro.main.followStartedActivity
import com.melvetro.main.giveTheDeviceAnId
import com.melvetro.main.idle
import com.melvetro.main.launchApp
import com.melvetro.main.models.LoginSuccess
import com.melvetro.main.network.ApiRepository
import com.melvetro.main.ui.account.AccountLoggedInFragment
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.ui.podcast.DownloadsPodcastFragment
import com.melvetro.main.ui.settings.SettingsFragment
import com.melvetro.main.utils.urls.UrlPath
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreTabTest : BackendTest() {
    /**
     * Runs before each test, so every test starts with a device id before any login or launch.
     */
    @Before fun device() {
        giveTheDeviceAnId()
        awaitQuiet()
    }

    /**
     * Base of every expected page URL; each assertion appends a path and the appView=android
     * query.
     */
    private val site = "https://${UrlPath.HOST}"

    /** The More tab after [userId] logged in, once the login's user info has arrived. */
    private fun moreTabOf(userId: Int): AccountLoggedInFragment {
        val user = TestBackend.server.user(userId)
        AppPreferences.termsAccepted = true
        runBlocking { ApiRepository.postLogin(user["email"] as String, user["password"] as String) }
        // The login call alone doesn't leave the user info stored, so the tab is built only once
        // the stored handle equals the backend user's username.
        awaitUntil("the user info") { AppPreferences.userInfo?.handle == user["username"] }
        launchApp()
        // launchApp starts the app's first activity; followStartedActivity builds the activity
        // that one went on to start, which must be MainActivity or the cast fails.
        return (followStartedActivity() as MainActivity).moreTab()
    }

    /** The web page the account screen opened last, inside the tab. */
    private fun AccountLoggedInFragment.openedPage() =
        childFragmentManager.fragments.filterIsInstance<EmptyToolbarTitleSearchFragment>().last().requireView().webView()

    @Test
    fun theUsersRowsProfileAndUnreadCount() {
        val account = moreTabOf(7)
        val b = account.binding!!
        assertEquals("Ann Reader", b.username.text.toString())
        assertEquals("@ann", b.tagUsername.text.toString())
        assertEquals("Log Out", b.logInOrOutButton.text.toString())
        // The unread count comes from its own request after launch, so it is polled rather than
        // read once.
        awaitUntil("the unread count") { AppPreferences.newNotificationCount == 4 }
        assertTrue(account.rowTitles().containsAll(listOf("Settings", "Downloads", "My Activity")))
        // User 7 has no Stats row, while user 8 in the next test does.
        assertFalse("Stats" in account.rowTitles())

        account.clickRow("Settings")
        // Settings opens in a newly started activity rather than inside the tab, so that activity
        // is followed and the SettingsFragment is looked up there.
        assertTrue((followStartedActivity() as FragmentActivity).shown(SettingsFragment::class.java).isAdded)
        account.clickRow("Downloads")
        idle()
        // Downloads opens inside the tab as a child fragment; idle runs the pending fragment
        // transaction first.
        assertTrue(account.childFragmentManager.fragments.any { it is DownloadsPodcastFragment && it.isAdded })
        // Popping Downloads brings the tab's rows back, so the My Activity row can be clicked.
        account.childFragmentManager.popBackStackImmediate()
        account.clickRow("My Activity")
        // My Activity loads in the tab's newest web page fragment, at the site's dashboard path
        // with the appView query.
        assertEquals("$site/dashboard/activity?appView=android", shadowOf(account.openedPage()).lastLoadedUrl)

        b.profileButton.performClick()
        idle()
        val profile = shadowOf(account.openedPage())
        assertEquals("$site/user/7?appView=android", profile.lastLoadedUrl)
        // The profile page is loaded with the stored login token as a bearer Authorization header.
        assertEquals("Bearer ${AppPreferences.login!!.token}", profile.lastAdditionalHttpHeaders["Authorization"])
    }

    @Test
    fun anAdminAlsoGetsTheAdminPages() {
        val account = moreTabOf(8)
        // User 8's rows include Stats; tapping it loads the admin stats path inside the tab.
        assertTrue(account.rowTitles().contains("Stats"))
        account.clickRow("Stats")
        assertEquals("$site/admin/stats?appView=android", shadowOf(account.openedPage()).lastLoadedUrl)
    }

    @Test
    fun userInfoIsStoredAndUpdatesTheLogin() {
        val token = TestBackend.server.issueToken(7)
        // A login stored as if by an earlier session: good for an hour, with an outdated display
        // name and username. The wait below passes only once the user info is fetched for it.
        AppPreferences.login = LoginSuccess(expiresAt = System.currentTimeMillis() / 1000 + 3600, id = 7, token = token,
            displayName = "A. Reader", username = "ann-old")
        // The fetched user info rewrites the login's profile fields: the username goes from
        // ann-old to ann.
        awaitUntil("the user info") { AppPreferences.login?.username == "ann" }
        val login = AppPreferences.login!!
        assertEquals("Ann Reader", login.displayName)
        assertEquals("${TestBackend.server.origin}/img/ann.png", login.avatarLink)
        // The token is kept as it was; only the profile fields change.
        assertEquals(token, login.token)
        // The updated login is also persisted as JSON under loginValue, with the display name
        // under the display_name key.
        assertTrue(AppPreferences.pref.getString("loginValue", null)!!.contains("\"display_name\":\"Ann Reader\""))
        assertEquals("Ann Reader", AppPreferences.userInfo!!.displayName)
        assertFalse(AppPreferences.userInfo!!.isAdmin)
    }
}
