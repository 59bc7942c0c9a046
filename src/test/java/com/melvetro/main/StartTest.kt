/*
 * Checks the two ways a start can go. With nothing stored, the launcher activity is LaunchActivity
 * on the logged-out screen, and the install is reported once. With a stored login that accepted
 * the terms, LaunchActivity hands over to MainActivity, whose bottom navigation has one item per
 * AppFlavor holder, in that order.
 */
package com.melvetro.main

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvetro.main.app_specific.AppFlavor
import com.melvetro.main.ui.home.AccountLoggedOutFragment
import com.melvetro.main.ui.launch.LaunchActivity
import com.melvetro.main.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : BackendTest() {
    @Test
    fun freshInstallStartsOnTheLaunchScreenAndTellsTheBackend() {
        // launchApp resolves the manifest's launcher, so this cast also checks that LaunchActivity
        // is the entry point.
        val activity = launchApp() as LaunchActivity
        assertTrue(activity.supportFragmentManager.fragments.any { it is AccountLoggedOutFragment })
        awaitUntil("the install ping and the user-info request") {
            requestsTo("track/install").isNotEmpty() && requestsTo("getBasicUserInformation").isNotEmpty()
        }
        assertEquals(1, requestsTo("track/install").size)
    }

    @Test
    fun storedLoginWithAcceptedTermsGoesOnToTheTabs() {
        logInAs(7)
        val launch = launchApp()
        // canShowMainScreen holds, so onCreate went straight to openMainScreen, which starts
        // MainActivity and finishes.
        assertTrue(launch.isFinishing)
        val main = followStartedActivity() as MainActivity
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        val titles = (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() }
        assertEquals(AppFlavor.fragmentHolders.map { main.getString(it.titleId) }, titles)
        assertEquals(5, titles.size)
    }
}
