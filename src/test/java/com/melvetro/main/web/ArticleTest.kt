/*
 * Opens an article from the Home tab as a guest and checks two of its toolbar buttons. Share
 * starts a chooser around a send intent that carries the bare article link, without the query the
 * page was loaded with. The text-size button steps through three sizes. Each size is stored in
 * preferences, passed to the page's script and applied as the text zoom of both the Home page and
 * the article page.
 */
package com.melvetro.main.web

import android.content.Intent
import android.view.View
import com.melvetro.main.BackendTest
import com.melvetro.main.R
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.AppTextSize
import com.melvetro.main.followStartedActivity
import com.melvetro.main.launchApp
import com.melvetro.main.ui.article.ArticleFragment
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.ui.main.MainFragmentHolder
import com.melvetro.main.utils.urls.UrlPath
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The article screen's text-size and share buttons. */
@RunWith(RobolectricTestRunner::class)
class ArticleTest : BackendTest() {
    private val site = "https://${UrlPath.HOST}"

    @Test
    fun shareSendsTheArticleLinkAndTheTextSizeButtonCyclesTheSizeForEveryOpenPage() {
        AppPreferences.isGuest = true
        launchApp()
        val main = followStartedActivity() as MainActivity
        val home = main.tab(MainFragmentHolder.HomeFragmentHolder)
        clickLink(home, "$site/news/some-article")
        val article = home.childFragmentManager.fragments.single() as ArticleFragment
        // The article page loads after the fragment is added, so its URL is only compared once the
        // WebView has been asked to load something.
        awaitUntil("the article page") { shadowOf(article.webView).lastLoadedUrl != null }
        assertEquals("$site/news/some-article?fontSize=19&appView=android", shadowOf(article.webView).lastLoadedUrl)

        article.requireView().findViewById<View>(R.id.action_share).performClick()
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("$site/news/some-article", share.getStringExtra(Intent.EXTRA_TEXT))

        // Default -> Large -> Small -> Default: stored, sent to the article's script, and every open page zooms.
        val textSize = article.requireView().findViewById<View>(R.id.textZoom)
        // Pairs the size each tap should reach with the number passed to changeFontSize. The
        // medium entry, 19, matches the fontSize in the article's first load, so three taps end
        // where the page started.
        listOf(AppTextSize.LARGE to 24, AppTextSize.SMALL to 15, AppTextSize.MEDIUM to 19).forEach { (size, fontSize) ->
            textSize.performClick()
            assertEquals(size.size, AppPreferences.pref.getInt("textZoom", 0))
            assertEquals("javascript:changeFontSize($fontSize)", shadowOf(article.webView).lastLoadedUrl)
            assertEquals(size.size, home.webView.settings.textZoom)
            assertEquals(size.size, article.webView.settings.textZoom)
        }
    }
}
