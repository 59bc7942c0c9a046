/*
 * Covers two pages shown in a dialog's WebView. The first is the search page, opened from a
 * toolbar search button; the first result tapped in it closes the dialog and opens as a child page
 * on the Home tab. The second is the reset-password page opened from the login form, which closes
 * and shows a toast once the site moves on to its login page. Both tests find the dialog's WebView
 * by searching its decor view, then drive links through the WebView client the way a tap would.
 */
package com.melvetro.main.web

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvetro.main.BackendTest
import com.melvetro.main.R
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.fragments.EmptyToolbarTitleSearchFragment
import com.melvetro.main.core.base.fragments.ToolbarItems
import com.melvetro.main.followStartedActivity
import com.melvetro.main.launchApp
import com.melvetro.main.ui.home.AccountLoggedOutFragment
import com.melvetro.main.ui.home.HomeFragment
import com.melvetro.main.ui.launch.LaunchActivity
import com.melvetro.main.ui.login.LoginFragment
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.ui.main.MainFragmentHolder
import com.melvetro.main.utils.urls.UrlPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Pages shown in a dialog, which hand the first link tapped in them back to their caller. */
@RunWith(RobolectricTestRunner::class)
class WebDialogsTest : BackendTest() {
    private val site = "https://${UrlPath.HOST}"

    /**
     * Depth-first search for the first WebView. A child that is neither a WebView nor a ViewGroup
     * makes the cast throw; runCatching turns that into null, so the search moves on to the next
     * child. firstNotNullOf throws if no WebView is found at all.
     */
    private fun View.webViewInside(): WebView = this as? WebView
        ?: (0 until (this as ViewGroup).childCount).firstNotNullOf { runCatching { getChildAt(it).webViewInside() }.getOrNull() }

    @Test
    fun searchButtonOpensTheSearchPageAndTheChosenResultOpensInThePage() {
        AppPreferences.isGuest = true
        launchApp()
        val main = followStartedActivity() as MainActivity
        val home = main.tab(MainFragmentHolder.HomeFragmentHolder) as HomeFragment
        // No page lists ToolbarItems.SEARCH yet: show the button as the page's toolbar would.
        val items = home.requireView().findViewById<RecyclerView>(R.id.items)
        // Swaps in an adapter holding only the search item, then lays the list out by hand so
        // position 0 gets a view holder to click.
        items.adapter = home.Adapter(listOf(ToolbarItems.SEARCH(UrlPath.APP_SEARCH.SearchParam.USERS)))
        items.layout(0, 0, 500, 100)
        items.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The type comes from the page shown, which lists no search: Articles.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val search = dialog.window!!.decorView.webViewInside()
        assertEquals("$site/app-search?appView=android&default=Articles", shadowOf(search).lastLoadedUrl)

        // True means the client took the link itself instead of letting the dialog's WebView load
        // it.
        assertTrue(shadowOf(search).webViewClient.shouldOverrideUrlLoading(search, "$site/user/5"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        val page = home.childFragmentManager.fragments.single() as EmptyToolbarTitleSearchFragment
        awaitUntil("the result page") { shadowOf(page.webView).lastLoadedUrl != null }
        assertEquals("$site/user/5?appView=android", shadowOf(page.webView).lastLoadedUrl)
        assertEquals("Profile", page.requireView().findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun theResetPasswordPageClosesOnceItMovesOnAndSaysToCheckTheEmail() {
        // No login or guest choice is stored, so the app stays on the launch screen, where the
        // logged-out fragment is the only one.
        val launch = launchApp() as LaunchActivity
        val loggedOut = launch.supportFragmentManager.fragments.single() as AccountLoggedOutFragment
        loggedOut.binding!!.loginButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The login form is a child of the logged-out fragment, not of the activity's fragment
        // manager.
        val form = loggedOut.childFragmentManager.fragments.single() as LoginFragment
        form.binding!!.forgotPassword.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        val page = dialog.window!!.decorView.webViewInside()
        assertEquals("$site/password/reset?appView=android", shadowOf(page).lastLoadedUrl)
        // The form was sent and the site goes on to its next page.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "$site/login")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals("Check your email for a link to reset your password.", ShadowToast.getTextOfLatestToast())
    }
}
