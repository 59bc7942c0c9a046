/*
 * Covers three ways a link from outside reaches the main screen. A site URL opened in another app
 * goes through DeepLinkActivity, which finishes and forwards a VIEW intent to MainActivity. A link
 * opened before logging in is parked in DeeplinkReference across the launch screen and login, then
 * opened and cleared. A notification's url extra, delivered with newIntent to a running or paused
 * MainActivity, opens on its tab. Each case checks the URL the target WebView loaded and that the
 * link has been consumed, so a later resume would not open it again.
 */
package com.melvetro.main.web

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.melvetro.main.BackendTest
import com.melvetro.main.R
import com.melvetro.main.awaitUntil
import com.melvetro.main.giveTheDeviceAnId
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.fragments.EmptyToolbarTitleSearchFragment
import com.melvetro.main.find
import com.melvetro.main.followStartedActivity
import com.melvetro.main.launchApp
import com.melvetro.main.ui.article.ArticleFragment
import com.melvetro.main.ui.deeplink.DeepLinkActivity
import com.melvetro.main.ui.home.AccountLoggedOutFragment
import com.melvetro.main.ui.launch.DeeplinkReference
import com.melvetro.main.ui.launch.LaunchActivity
import com.melvetro.main.ui.login.LoginFragment
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.ui.main.MainFragmentHolder
import com.melvetro.main.utils.urls.UrlPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Links from outside (the site's https links, notification taps) open on their tab. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest : BackendTest() {
    private val site = "https://${UrlPath.HOST}"

    /** What Android hands the app's link filter when the user opens [url] elsewhere. */
    private fun openLink(url: String): DeepLinkActivity =
        Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get()

    /** The page [tab] pushed last, once it has loaded. */
    private inline fun <reified T : Fragment> MainActivity.pageOn(tab: MainFragmentHolder): T {
        val holder = tab(tab)
        // Waits in two steps because the child fragment is added before its WebView is asked to
        // load, so checking the URL too early would read null.
        awaitUntil("a page on the tab") { holder.childFragmentManager.fragments.lastOrNull() is T }
        val page = holder.childFragmentManager.fragments.last() as T
        awaitUntil("the page to load") { shadowOf(page.webView).lastLoadedUrl != null }
        return page
    }

    @Test
    fun aSiteLinkGoesThroughToTheMainScreenAndOpensOnItsTab() {
        AppPreferences.isGuest = true
        val link = openLink("$site/dashboard/notifications/all")
        // setup() in openLink takes the activity through resume, so by now it has handled the link
        // and finished instead of showing anything.
        assertTrue(link.isFinishing)
        val forwarded = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, forwarded.component!!.className)
        assertEquals(Intent.ACTION_VIEW, forwarded.action)

        // Robolectric only records the forwarded intent, so the test creates MainActivity from it
        // by hand.
        val main = Robolectric.buildActivity(MainActivity::class.java, forwarded).setup().get()
        assertEquals(R.id.nav_alerts, main.binding!!.navView.selectedItemId)
        val page = main.pageOn<EmptyToolbarTitleSearchFragment>(MainFragmentHolder.NotificationsFragmentHolder)
        assertEquals("$site/dashboard/notifications/all?appView=android", shadowOf(page.webView).lastLoadedUrl)
        // Opened once: the intent no longer carries the link on the next resume.
        assertNull(main.intent.data)
    }

    @Test
    fun aLinkOpenedBeforeLoggingInIsKeptThroughTheLaunchScreenAndOpensAfter() {
        // Nothing sets isGuest or a login here, so the link has to wait on the launch screen until
        // the user logs in.
        giveTheDeviceAnId()
        AppPreferences.termsAccepted = true
        openLink("$site/news/some-article")
        val launch = followStartedActivity() as LaunchActivity
        assertEquals(Uri.parse("$site/news/some-article"), DeeplinkReference.deeplink)

        launch.supportFragmentManager.find<AccountLoggedOutFragment>().binding!!.loginButton.performClick()
        awaitUntil("the login form") { launch.supportFragmentManager.findOrNull<LoginFragment>() != null }
        val form = launch.supportFragmentManager.find<LoginFragment>().binding!!
        form.emailInput.setText("ann@example.org")
        form.passwordInput.setText("reader-pass-1")
        form.loginButton.performClick()
        // Login goes through the test backend asynchronously, so the test waits for the launch
        // activity to finish rather than idling once.
        awaitUntil("the main screen") { launch.isFinishing }

        val main = followStartedActivity() as MainActivity
        assertEquals(R.id.nav_home, main.binding!!.navView.selectedItemId)
        val article = main.pageOn<ArticleFragment>(MainFragmentHolder.HomeFragmentHolder)
        assertEquals("$site/news/some-article?fontSize=19&appView=android", shadowOf(article.webView).lastLoadedUrl)
        // The article is requested with the token of the account just logged in, which shows the
        // parked link is opened only after the login is stored.
        assertEquals("Bearer ${AppPreferences.login!!.token}", shadowOf(article.webView).lastAdditionalHttpHeaders["Authorization"])
        assertNull(DeeplinkReference.deeplink)
    }

    @Test
    fun aNotificationTapOnTheRunningMainScreenOpensItsUrlOnItsTab() {
        AppPreferences.isGuest = true
        launchApp()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The controller is kept so the test can send new intents to this same activity and pause
        // and resume it.
        val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val main = controller.get()
        main.select(R.id.nav_podcasts)

        // The notification's "url" may be a path on the site.
        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("url", "/news/some-article"))
        awaitUntil("the Home tab") { main.binding!!.navView.selectedItemId == R.id.nav_home }
        val article = main.pageOn<ArticleFragment>(MainFragmentHolder.HomeFragmentHolder)
        // The parameter order here differs from the site-link cases; whole strings are compared,
        // so the assertion depends on that order.
        assertEquals("$site/news/some-article?appView=android&fontSize=19", shadowOf(article.webView).lastLoadedUrl)
        // The extra is removed once handled, so a later resume with the same intent does not
        // reopen the article.
        assertNull(main.intent.getStringExtra("url"))

        // One that comes while the screen is paused opens once it is back.
        controller.pause()
        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("url", "/news/another-article"))
        controller.resume()
        val home = main.tab(MainFragmentHolder.HomeFragmentHolder)
        // Two fragments are expected because the first article is still on Home's back stack
        // beneath the second.
        awaitUntil("the second article") { home.childFragmentManager.fragments.size == 2 }
        val second = home.childFragmentManager.fragments.last()
        awaitUntil("the second article to load") {
            shadowOf(second.webView).lastLoadedUrl == "$site/news/another-article?appView=android&fontSize=19"
        }
    }

    /**
     * Walks every fragment and all of its nested child managers depth-first, each parent before
     * its children.
     */
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    private inline fun <reified T : Fragment> FragmentManager.findOrNull(): T? = all().filterIsInstance<T>().firstOrNull()

    /**
     * Fails with the class name when nothing matches, so a screen that is not shown gives a
     * readable error.
     */
    private inline fun <reified T : Fragment> FragmentManager.find(): T = findOrNull<T>() ?: error("${T::class.simpleName} is not shown")
}
