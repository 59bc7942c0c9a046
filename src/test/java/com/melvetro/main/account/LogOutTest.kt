/*
 * Covers both ways to a logout: the More tab's button and a token refresh the backend refuses.
 * Each ends in RestartApp. The test expects it to leave no stored login, terms flag or push
 * interests, and to start LaunchActivity in a new cleared task with the logout toast. It also
 * expects an exit with status 0, which ProcessStandIn records and refuses.
 */
package com.melvetro.main.account

import android.content.Intent
import com.melvetro.main.BackendTest
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.followStartedActivity
import com.melvetro.main.giveTheDeviceAnId
import com.melvetro.main.launchApp
import com.melvetro.main.logInAs
import com.melvetro.main.media.download.DownloadHelper
import com.melvetro.main.network.ApiRepository
import com.melvetro.main.network.AppResult
import com.melvetro.main.requestsTo
import com.melvetro.main.ui.launch.LaunchActivity
import com.melvetro.main.ui.main.MainActivity
import com.pusher.pushnotifications.PushNotifications
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogOutTest : BackendTest() {
    private val process = ProcessStandIn()

    @Before fun standIn() {
        giveTheDeviceAnId()
        awaitQuiet()
        // Installed after awaitQuiet and removed in reset, so only exits asked for during the test
        // are caught.
        process.install()
    }

    @After fun reset() = process.uninstall()

    /** RestartApp ended the process after asking for a fresh launch screen with the logout toast. */
    private fun assertRestartedLoggedOut(): Intent {
        awaitUntil("the restart") { process.exitStatus != null }
        assertEquals(0, process.exitStatus)
        val restart = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, restart.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masked, so only these two flags are checked and any others on the intent are allowed.
        assertEquals(flags, restart.flags and flags)
        assertEquals("You have been logged out.", restart.getStringExtra("toast"))
        assertNull(AppPreferences.pref.getString("loginValue", null))
        // contains rather than a false value: the logout must remove the key.
        assertFalse(AppPreferences.pref.contains("termsAccepted"))
        assertTrue(PushNotifications.getDeviceInterests().isEmpty())
        return restart
    }

    @Test
    fun logOutOnTheMoreTabClearsTheDeviceAndRestarts() {
        logInAs(7)
        awaitUntil("the push subscription") { PushNotifications.getDeviceInterests().isNotEmpty() }
        // A marked download and a file in the download directory give the logout both to clear.
        AppPreferences.markAsDownloaded("daily___42")
        val download = File(DownloadHelper.getDownloadDirectory(), "downloads/x.bin").apply { parentFile!!.mkdirs(); writeText("x") }
        launchApp()
        val account = (followStartedActivity() as MainActivity).moreTab()

        account.binding!!.logInOrOutButton.performClick()
        val restart = assertRestartedLoggedOut()
        assertFalse(AppPreferences.pref.contains("downloadedBooks"))
        assertFalse(download.exists())
        // Created from the restart intent, LaunchActivity shows the toast, as onCreate reads the
        // "toast" extra on a first creation.
        Robolectric.buildActivity(LaunchActivity::class.java, restart).setup()
        assertEquals("You have been logged out.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRefusedRefreshLogsOut() {
        logInAs(7)
        awaitQuiet()
        val token = AppPreferences.login!!.token
        // With the stored token revoked, the refresh the app sends on launch is refused.
        TestBackend.server.revokeToken(token)
        launchApp()
        followStartedActivity()

        assertRestartedLoggedOut()
        // A single refresh call, with the revoked token as its bearer.
        assertEquals(listOf("Bearer $token"), requestsTo("refresh/token").map { it.authorization })
        val sent = TestBackend.server.requests.size
        // Once logged out, ApiRepository answers with the error "Logging out" without sending a
        // request, as the unchanged count shows.
        val later = runBlocking { ApiRepository.getNewNotificationCount() }
        assertEquals("Logging out", (later as AppResult.Error).exception.message)
        assertEquals(sent, TestBackend.server.requests.size)
    }
}
