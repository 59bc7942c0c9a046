/*
 * Checks how an expired session gets refreshed in three cases: at launch when the stored expiry
 * has passed, when the backend refuses a call whose token it has expired, and when the refresh
 * itself meets a network error. The tests count the requests the test backend recorded, by path
 * and Authorization header. This proves each refresh is sent once and a refused call is retried
 * with the new token.
 */
package com.melvetro.main.account

import com.melvetro.main.BackendTest
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.followStartedActivity
import com.melvetro.main.giveTheDeviceAnId
import com.melvetro.main.launchApp
import com.melvetro.main.logInAs
import com.melvetro.main.models.LoginSuccess
import com.melvetro.main.network.ApiRepository
import com.melvetro.main.network.AppResult
import com.melvetro.main.requestsTo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class SessionRefreshTest : BackendTest() {
    @Before fun device() {
        giveTheDeviceAnId()
        awaitQuiet()
    }

    @Test
    fun theMainScreenRefreshesASessionThatHasExpiredSinceItsLogin() {
        val now = System.currentTimeMillis() / 1000
        val old = TestBackend.server.issueToken(7)
        // Stored an hour ago by a login whose token was good for an hour.
        AppPreferences.termsAccepted = true
        // The login's own expiry is ten seconds past and the session date an hour past, so the
        // launch below finds an expired session.
        AppPreferences.login = LoginSuccess(expiresAt = now - 10, id = 7, token = old, displayName = "Ann Reader", username = "ann")
        AppPreferences.sessionExpirationDate = now - 3600
        awaitQuiet()
        launchApp()
        followStartedActivity()

        // Nothing returns when the refresh is done, so the test polls for the stored token to
        // change.
        awaitUntil("the refreshed login") { AppPreferences.login?.token != old }
        // Exactly one refresh is sent, and it is authorised with the old token.
        assertEquals(1, requestsTo("refresh/token").count { it.authorization == "Bearer $old" })
        assertTrue(AppPreferences.stillValid)
        // The new token is persisted under loginValue as well as held in memory.
        assertTrue(AppPreferences.pref.getString("loginValue", null)!!.contains(AppPreferences.login!!.token))
    }

    @Test
    fun aCallRefusedWithAnExpiredTokenIsRetriedAfterARefresh() {
        logInAs(7)
        awaitQuiet()
        val old = AppPreferences.login!!.token
        // The backend now refuses this token while the app still holds it as valid, so the first
        // call fails only at the server.
        TestBackend.server.expireToken(old)
        TestBackend.server.setUnread(7, 3)
        // Requests recorded before this index belong to the login and are dropped below.
        val mark = TestBackend.server.requests.size
        launchApp()
        followStartedActivity()

        awaitUntil("the unread count") { AppPreferences.newNotificationCount == 3 }
        val new = AppPreferences.login!!.token
        // The repository's calls, one at a time: the refused one, the refresh, the same call again.
        val calls = TestBackend.server.requests.drop(mark).filter { it.path.startsWith("/api/") && it.path.split('/')[2] !in listOf("pusher", "broadcasting") }
        val refresh = calls.indexOfFirst { it.path == "/api/refresh/token" }
        // The slice is the call just before the refresh, the refresh, and the call just after;
        // they carry the old, old and new bearer tokens.
        assertEquals(listOf("Bearer $old", "Bearer $old", "Bearer $new"), calls.slice(refresh - 1..refresh + 1).map { it.authorization })
        // The call after the refresh has the same path as the refused one, so it is the retry.
        assertEquals(calls[refresh - 1].path, calls[refresh + 1].path)
        assertEquals(1, calls.count { it.path == "/api/refresh/token" })
    }

    @Test
    fun aNetworkErrorWhileRefreshingIsReportedAndTheSessionKept() {
        logInAs(7)
        awaitQuiet()
        TestBackend.server.expireToken(AppPreferences.login!!.token)
        TestBackend.server.unreachable += "/api/refresh/token"
        val failed = runBlocking { ApiRepository.getNewNotificationCount() }
        // The failed refresh comes back as an AppResult.Error wrapping the IOException; it is not
        // thrown to the caller.
        assertTrue((failed as AppResult.Error).exception is IOException)

        // The network is back: the next call refreshes the session and goes through.
        TestBackend.server.unreachable.clear()
        TestBackend.server.setUnread(7, 2)
        // The stored session is still usable: with no new login, the next call refreshes and
        // returns the count as the string "2".
        assertEquals("2", runBlocking { ApiRepository.getNewNotificationCount() }.resultElseNull)
    }
}
