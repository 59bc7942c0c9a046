/*
 * Goes through the login form that the logged-out screen opens. A good login stores the token and
 * shows the terms, then the tabs. An empty field or a wrong password shows an error and stores
 * nothing. A guest reaches the tabs and logs in from the More tab through LoginActivity, and
 * forgot password opens the reset page.
 */
package com.melvetro.main.account

import android.app.Activity
import android.view.View
import com.melvetro.main.BackendTest
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.databinding.FragmentLoginBinding
import com.melvetro.main.find
import com.melvetro.main.followStartedActivity
import com.melvetro.main.giveTheDeviceAnId
import com.melvetro.main.idle
import com.melvetro.main.launchApp
import com.melvetro.main.requestsTo
import com.melvetro.main.ui.account.AcceptTermsFragment
import com.melvetro.main.ui.home.AccountLoggedOutFragment
import com.melvetro.main.ui.launch.LaunchActivity
import com.melvetro.main.ui.login.LoginActivity
import com.melvetro.main.ui.login.LoginFragment
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.utils.urls.UrlPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest : BackendTest() {
    @Before fun device() {
        giveTheDeviceAnId()
        awaitQuiet()
    }

    /** The launch screen with the login form its Log In button opens. */
    private fun loginForm(): Pair<LaunchActivity, FragmentLoginBinding> {
        val launch = launchApp() as LaunchActivity
        // AccountLoggedOutFragment's login button adds LoginFragment; idle lets that transaction
        // run before the form is looked up.
        launch.shown(AccountLoggedOutFragment::class.java).binding!!.loginButton.performClick()
        idle()
        return launch to launch.shown(LoginFragment::class.java).binding!!
    }

    private fun FragmentLoginBinding.logIn(email: String, password: String) {
        emailInput.setText(email)
        passwordInput.setText(password)
        loginButton.performClick()
    }

    @Test
    fun logInFromTheLaunchScreenThroughTheTermsToTheTabs() {
        val (launch, form) = loginForm()
        form.logIn("ann@example.org", "reader-pass-1")
        // Checked at once: login() shows the spinner before launching the coroutine that calls
        // postLogin.
        assertEquals(View.VISIBLE, form.spinner.visibility)
        // The stored login has not accepted the terms, so loginEvent makes
        // LaunchActivity.showScreen swap in AcceptTermsFragment.
        awaitUntil("the terms screen") { launch.supportFragmentManager.find(AcceptTermsFragment::class.java) != null }

        val request = requestsTo("sanctum/token").last()
        // device_name is the ANDROID_ID that giveTheDeviceAnId set.
        assertEquals(listOf("ann@example.org", "test-device"), listOf(request.query["email"], request.query["device_name"]))
        val login = AppPreferences.login!!
        assertEquals("Ann Reader", login.displayName)
        assertTrue(AppPreferences.pref.getString("loginValue", null)!!.contains(login.token))
        assertTrue(AppPreferences.stillValid)

        val terms = launch.shown(AcceptTermsFragment::class.java).binding!!
        listOf(terms.termsAndConditions, terms.privacyPolicy, terms.communityGuidelines, terms.all).forEach { it.performClick() }
        terms.proceed.performClick()
        // Proceed ends with a back press, which LaunchActivity.onBackPressed turns into opening
        // MainActivity and finishing.
        assertTrue(launch.isFinishing)
        val main = followStartedActivity() as MainActivity
        assertEquals(5, main.binding!!.navView.menu.size())
    }

    @Test
    fun anEmptyFieldOrAWrongPasswordIsShownAndNothingIsStored() {
        val (_, form) = loginForm()
        // Counted first, to show that the empty-password attempt sends no request.
        val logins = requestsTo("sanctum/token").size
        form.logIn("ann@example.org", "")
        // The empty-field check returns before any call, so the error is already set.
        assertEquals("Please enter your email and password.", form.error.text.toString())
        assertEquals(logins, requestsTo("sanctum/token").size)

        form.logIn("ann@example.org", "wrong-pass")
        // The spinner hides once postLogin returns, refused or failed, so it marks the end of the
        // call.
        awaitUntil("the refusal") { form.spinner.visibility == View.GONE }
        assertEquals(View.VISIBLE, form.error.visibility)
        // The refusal text from the server is shown as given; "Unable to Login" appears only when
        // a refusal carries no text.
        assertEquals("These credentials do not match our records.", form.error.text.toString())
        assertNull(AppPreferences.login)
        assertNull(AppPreferences.pref.getString("loginValue", null))
    }

    @Test
    fun aGuestReachesTheTabsAndLogsInFromTheMoreTab() {
        val (_, form) = loginForm()
        // Guest starts MainActivity in a new, cleared task, so the launch screen is closed.
        form.guestButton.performClick()
        assertTrue(AppPreferences.isGuest)
        val account = (followStartedActivity() as MainActivity).moreTab().binding!!
        assertEquals("Guest", account.username.text.toString())
        assertEquals(View.GONE, account.profileButton.visibility)

        account.logInOrOutButton.performClick()
        // For a guest the button opens LoginActivity, which hosts the same LoginFragment.
        val login = followStartedActivity() as LoginActivity
        login.shown(LoginFragment::class.java).binding!!.logIn("ann@example.org", "reader-pass-1")
        awaitUntil("the terms screen") { login.supportFragmentManager.find(AcceptTermsFragment::class.java) != null }
        assertFalse(AppPreferences.isGuest)
        // LoginActivity stays open while the terms are unaccepted: its loginEvent observer swaps
        // in AcceptTermsFragment instead of finishing.
        assertFalse(login.isFinishing)

        val terms = login.shown(AcceptTermsFragment::class.java).binding!!
        listOf(terms.termsAndConditions, terms.privacyPolicy, terms.communityGuidelines, terms.all).forEach { it.performClick() }
        terms.proceed.performClick()
        // idle lets the back press run. AcceptTermsFragment was added with no back stack entry, so
        // the press finishes LoginActivity with the RESULT_OK already set.
        idle()
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // The account screen taken before the login now shows the logged-in name.
        assertEquals("Ann Reader", account.username.text.toString())
    }

    @Test
    fun forgotPasswordOpensTheResetPage() {
        val (_, form) = loginForm()
        form.forgotPassword.performClick()
        idle()
        val page = ShadowDialog.getLatestDialog().window!!.decorView.webView()
        assertEquals("https://${UrlPath.HOST}/password/reset?appView=android", shadowOf(page).lastLoadedUrl)
    }
}
