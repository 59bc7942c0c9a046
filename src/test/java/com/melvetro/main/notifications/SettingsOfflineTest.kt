/*
 * Opens Settings from the More tab but stops the test backend just before the tap, so fetching the
 * notification preferences fails. The settings screen must then show the error toast, hide its
 * progress overlay and list no rows. The row and list helpers come from SettingsTest.kt.
 */
package com.melvetro.main.notifications

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvetro.main.BackendTest
import com.melvetro.main.R
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.giveTheDeviceAnId
import com.melvetro.main.followStartedActivity
import com.melvetro.main.launchApp
import com.melvetro.main.logInAs
import com.melvetro.main.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Settings when the preferences can't be fetched (its own JVM: the backend goes away). */
@RunWith(RobolectricTestRunner::class)
class SettingsOfflineTest : BackendTest() {
    @Before fun device() = giveTheDeviceAnId()
    @Test
    fun failedFetchShowsTheToastAndNoList() {
        logInAs(7)
        launchApp()
        val main = followStartedActivity() as MainActivity
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.nav_more
        // The tab's rows appear after launch, so the test waits until Settings is a shown row.
        awaitUntil("the More tab") { main.window.decorView.row("Settings") != null }

        // Stopped only after the tab has shown, so the fetch made on opening Settings is the one
        // that fails.
        TestBackend.server.stop()
        main.window.decorView.row("Settings")!!.performClick()
        val settings = followStartedActivity()
        awaitUntil("the toast") { ShadowToast.getTextOfLatestToast() == "Error getting Notification Preferences" }
        // After the failure the progress overlay is hidden again.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.progress_overlay).visibility)
        assertEquals(0, settings.list().adapter!!.itemCount)
    }
}
