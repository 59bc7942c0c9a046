/*
 * Works the terms screen that LaunchActivity shows to a login that has not accepted them. The all
 * box refuses until each policy is checked, taking one policy back clears it and disables proceed,
 * and proceed stores the acceptance and leads to MainActivity. Each policy label opens its page in
 * a dialog's web view.
 */
package com.melvetro.main.account

import android.app.Activity
import com.melvetro.main.BackendTest
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.databinding.FragmentAcceptTermsBinding
import com.melvetro.main.followStartedActivity
import com.melvetro.main.giveTheDeviceAnId
import com.melvetro.main.idle
import com.melvetro.main.launchApp
import com.melvetro.main.logInAs
import com.melvetro.main.ui.account.AcceptTermsFragment
import com.melvetro.main.ui.launch.LaunchActivity
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.utils.urls.UrlPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AcceptTermsTest : BackendTest() {
    @Before fun device() {
        giveTheDeviceAnId()
        // Waits until the backend has seen no new request for half a second, so the start-up calls
        // are over before the test starts.
        awaitQuiet()
    }

    /** A login that has not accepted the terms gets the terms screen at launch. */
    private fun termsScreen(): Pair<LaunchActivity, FragmentAcceptTermsBinding> {
        // A stored login with termsAccepted false makes LaunchActivity.showScreen pick
        // AcceptTermsFragment.
        logInAs(7, termsAccepted = false)
        val launch = launchApp() as LaunchActivity
        return launch to launch.shown(AcceptTermsFragment::class.java).binding!!
    }

    @Test
    fun eachPolicyThenAllEnablesProceedWhichStoresTheAcceptance() {
        val (launch, terms) = termsScreen()
        assertFalse(terms.proceed.isEnabled)

        terms.all.performClick()
        assertEquals("Please view and accept each policy before you can continue",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertFalse(terms.all.isChecked)

        listOf(terms.termsAndConditions, terms.privacyPolicy, terms.communityGuidelines).forEach { it.performClick() }
        // The three policies alone do not enable proceed; the all box is needed too.
        assertFalse(terms.proceed.isEnabled)
        terms.all.performClick()
        assertTrue(terms.proceed.isEnabled)
        terms.privacyPolicy.performClick()
        assertFalse(terms.all.isChecked)
        assertFalse(terms.proceed.isEnabled)

        terms.privacyPolicy.performClick()
        terms.all.performClick()
        terms.proceed.performClick()
        assertTrue(AppPreferences.pref.getBoolean("termsAccepted", false))
        // The fragment sets RESULT_OK and presses back; with the terms accepted,
        // LaunchActivity.onBackPressed starts MainActivity and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(launch).resultCode)
        assertTrue(followStartedActivity() is MainActivity)
    }

    @Test
    fun eachPolicyLabelOpensItsPage() {
        val (_, terms) = termsScreen()
        mapOf(terms.termsAndConditionsText to "terms", terms.privacyPolicyText to "privacy",
            terms.communityGuidelinesText to "guidelines").forEach { (label, page) ->
            label.performClick()
            // idle runs the main looper's posted work for 300 ms before the dialog is looked up.
            idle()
            val dialog = ShadowDialog.getLatestDialog()
            // Each label's page is UrlPath.HOST plus its path and appView=android, e.g. the
            // privacy label loads /privacy?appView=android.
            assertEquals("https://${UrlPath.HOST}/$page?appView=android", shadowOf(dialog.window!!.decorView.webView()).lastLoadedUrl)
            dialog.dismiss()
        }
    }
}
