/*
 * Drives the main screen's WebView tabs through Robolectric's WebView shadow. The tests cover
 * loads with the login token, back and reselect handling, links that stay in the app or go to a
 * browser, and the Home filter menu. They also cover the error page, image downloads, file picking
 * for page forms and full-screen video. The shadow records loads, reloads and the clients set on
 * each WebView. Each test therefore calls the client methods a real WebView would, then checks
 * what the app asked the WebView, fragments or system services to do. The top-level helpers at the
 * end are also used by the other tests in this package.
 */
package com.melvetro.main.web

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.internal.view.menu.ContextMenuBuilder
import com.melvetro.main.BackendTest
import com.melvetro.main.R
import com.melvetro.main.TestBackend
import com.melvetro.main.app_specific.AppFlavor
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.fragments.BaseWebViewFragment
import com.melvetro.main.core.base.fragments.EmptyToolbarTitleSearchFragment
import com.melvetro.main.followStartedActivity
import com.melvetro.main.launchApp
import com.melvetro.main.logInAs
import com.melvetro.main.requestsTo
import com.melvetro.main.ui.home.PodcastListFragment
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.ui.main.MainFragmentHolder
import com.melvetro.main.utils.urls.UrlPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WebTabsTest : BackendTest() {
    private val site = "https://${UrlPath.HOST}"

    @Test
    fun eachTabLoadsItsPageWithTheTokenAndReselectOrBackWalksThePages() {
        logInAs(7)
        launchApp()
        val main = followStartedActivity() as MainActivity
        val home = main.tab(MainFragmentHolder.HomeFragmentHolder)
        assertEquals("$site?appView=android", shadowOf(home.webView).lastLoadedUrl)
        // Keeps the header sent with Home's load so the Podcasts tab can be checked for the same
        // token.
        val token = shadowOf(home.webView).lastAdditionalHttpHeaders["Authorization"]
        assertTrue(token!!.removePrefix("Bearer ").startsWith("tok-"))

        main.select(R.id.nav_podcasts)
        val podcasts = main.tab(MainFragmentHolder.PodcastFragmentHolder)
        assertEquals("$site/podcasts?appView=android", shadowOf(podcasts.webView).lastLoadedUrl)
        assertEquals(token, shadowOf(podcasts.webView).lastAdditionalHttpHeaders["Authorization"])

        // Back: the page has no history, so the previous tab comes back.
        main.onBackPressed()
        // The back press first asks the page whether it handles back. The answer "null" lets the
        // activity fall back to the previous tab, which is pager index 0.
        answerPageBackCheck(podcasts.webView)
        assertEquals(0, main.binding!!.viewpager.currentItem)

        // Reselecting Home with a child page pops it, once the page has no back of its own; with
        // none it reloads the page.
        clickLink(home, "$site/news/categories/world-news")
        // The world-news link opened as one child page, pushed onto Home's back stack.
        assertEquals(1, home.childFragmentManager.backStackEntryCount)
        val child = home.childFragmentManager.fragments.single()
        main.select(R.id.nav_home)
        // Reselecting asks the child page and then Home's page. Only after both answer with no
        // back button is the child popped, and no reload happens.
        answerPageBackCheck(child.webView)
        answerPageBackCheck(home.webView)
        assertEquals(0, home.childFragmentManager.backStackEntryCount)
        assertEquals(0, shadowOf(home.webView).reloadInvocations)
        // With no child left, the next reselect reloads Home exactly once, after the same check.
        main.select(R.id.nav_home)
        answerPageBackCheck(home.webView)
        assertEquals(1, shadowOf(home.webView).reloadInvocations)
    }

    @Test
    fun backGoesBackInAChildPageBeforeItClosesAndAPageResumedAfterAnHourReloadsOnce() {
        val controller = mainControllerAsGuest()
        val main = controller.get()
        val home = main.tab(MainFragmentHolder.HomeFragmentHolder)
        clickLink(home, "$site/news/categories/world-news")
        val page = home.childFragmentManager.fragments.single()
        awaitUntil("the child page") { page.view != null }
        // The child page went on to another page of its own.
        shadowOf(page.webView).setCanGoBack(true)
        main.onBackPressed()
        answerPageBackCheck(page.webView)
        assertEquals(1, shadowOf(page.webView).goBackInvocations)
        assertEquals(1, home.childFragmentManager.backStackEntryCount)

        // Last refreshed two hours ago: the next resume reloads, the one after does not.
        BaseWebViewFragment::class.java.getDeclaredField("lastRefreshed").apply { isAccessible = true }
            .set(home, Calendar.getInstance().apply { add(Calendar.HOUR, -2) })
        // The private lastRefreshed field was set two hours back through reflection above. The
        // count is read first so that only reloads caused by resuming are compared.
        val reloads = shadowOf(home.webView).reloadInvocations
        // The second pause and resume must not reload again, so the first reload has to have moved
        // the refresh time forward.
        controller.pause().resume()
        assertEquals(reloads + 1, shadowOf(home.webView).reloadInvocations)
        Thread.sleep(10)
        controller.pause().resume()
        assertEquals(reloads + 1, shadowOf(home.webView).reloadInvocations)
    }

    @Test
    fun linksInAPageStayInTheAppOrGoToTheBrowser() {
        val main = mainAsGuest()
        main.select(R.id.nav_podcasts)
        val podcasts = main.tab(MainFragmentHolder.PodcastFragmentHolder)

        // A series link opens the native episode list, which asks the backend for the episodes.
        assertTrue(clickLink(podcasts, "$site/podcasts/the-weekly-show/showEpisodes"))
        // clickLink returned true for the series link, and no activity was started, so the link
        // stayed inside the app as a native list.
        assertTrue(podcasts.childFragmentManager.fragments.single() is PodcastListFragment)
        awaitUntil("the episode request") { requestsTo("getPodcastEpisodes/the-weekly-show").isNotEmpty() }
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // A guest tapping a members-only episode is asked to log in.
        val episodes = podcasts.childFragmentManager.fragments.single().requireView().findViewById<RecyclerView>(R.id.recyclerview)
        awaitUntil("the episode list") { episodes.adapter?.itemCount == 2 }
        // Laying the list out by hand binds its rows, so findViewHolderForAdapterPosition can
        // return the tapped row.
        episodes.layout(0, 0, 1000, 2000)
        episodes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // endsWith is used because the message may carry other text before this sentence.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.endsWith("You must log in to your account to listen."))

        // Another site's link leaves for the browser.
        assertTrue(clickLink(podcasts, "https://example.org/a?b=1"))
        // The browser intent keeps the full URL, query included.
        val browser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.org/a?b=1", browser.dataString)
    }

    @Test
    fun homeFilterMenuOpensEachListAsAChildPageWithItsTitle() {
        val main = mainAsGuest()
        val home = main.tab(MainFragmentHolder.HomeFragmentHolder)
        val logo = home.requireView().findViewById<ImageView>(R.id.image)
        // createdFromResId checks which drawable resource was set on the logo, not the bitmap
        // itself.
        assertEquals(R.drawable.long_logo, shadowOf(logo.drawable).createdFromResId)

        val toolbarItems = home.requireView().findViewById<RecyclerView>(R.id.items)
        toolbarItems.layout(0, 0, 500, 100)
        toolbarItems.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The filter menu shows as a popup window, and its list is found by searching the popup's
        // content view.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findList()
        val titles = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        assertEquals(listOf("Latest", "Buzzing", "Greatest Hits", "Favorites", "All Categories"), titles)

        // Picks Buzzing by its index in the titles read above, so the test does not depend on its
        // position.
        list.performItemClick(null, titles.indexOf("Buzzing"), 0)
        awaitUntil("the Buzzing page") { home.childFragmentManager.fragments.isNotEmpty() }
        val page = home.childFragmentManager.fragments.single() as EmptyToolbarTitleSearchFragment
        awaitUntil("the page to load") { shadowOf(page.webView).lastLoadedUrl != null }
        // The query the page loads with includes sort=buzzing, the same URL UrlPathTest routes to
        // ARTICLES_LIST.
        assertEquals("$site/news?appView=android&sort=buzzing", shadowOf(page.webView).lastLoadedUrl)
        assertEquals("Buzzing", page.requireView().findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun headlinesRefreshButtonAndTheErrorPageReloadThePage() {
        val main = mainAsGuest()
        main.select(R.id.nav_forum)
        val forum = main.tab(MainFragmentHolder.ForumFragmentHolder)
        val webView = forum.webView
        val swipe = forum.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // The forum tab's page also carries appVersion, unlike the other tab URLs checked in these
        // tests.
        assertEquals("$site/headlines?appView=android&appVersion=2.2.1", shadowOf(webView).lastLoadedUrl)

        val items = forum.requireView().findViewById<RecyclerView>(R.id.items)
        items.layout(0, 0, 500, 100)
        // This tab's toolbar holds a single item, so position 0 is the refresh button.
        assertEquals(1, items.adapter!!.itemCount)
        items.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        // Tapping refresh reloads the WebView and shows the swipe spinner while the load runs.
        assertTrue(swipe.isRefreshing)

        // The page fails: the error page shows with its refresh button.
        val client = shadowOf(webView).webViewClient
        // The calls run in the order a real WebView makes them for a failed load: started, error,
        // finished.
        client.onPageStarted(webView, webView.url, null)
        @Suppress("DEPRECATION")
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", webView.url)
        client.onPageFinished(webView, webView.url)
        val refresh = forum.requireView().findViewById<View>(R.id.refresh)
        assertEquals(View.VISIBLE, refresh.visibility)
        assertEquals(View.VISIBLE, forum.requireView().findViewById<View>(R.id.oh_snap).visibility)
        // The WebView is made INVISIBLE rather than GONE, and the spinner stops once the failed
        // load finishes.
        assertEquals(View.INVISIBLE, webView.visibility)
        assertFalse(swipe.isRefreshing)

        refresh.performClick()
        // The error page's button reloads the same WebView; this is the second reload counted in
        // this test.
        assertEquals(2, shadowOf(webView).reloadInvocations)
        client.onPageStarted(webView, webView.url, null)
        client.onPageFinished(webView, webView.url)
        // A load with no error in between hides the button and shows the WebView again.
        assertEquals(View.GONE, refresh.visibility)
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun longPressOnAPictureSavesItIntoDcim() {
        val main = mainAsGuest()
        val webView = main.tab(MainFragmentHolder.HomeFragmentHolder).webView
        // The picture is served by the test backend's server, so its URL uses that origin.
        val picture = "${TestBackend.server.origin}/img/pic.png"
        // Stands in for a long press on an image: createContextMenu reads this hit-test result to
        // build the menu.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, picture))
        val menu = ContextMenuBuilder(main)
        webView.createContextMenu(menu)
        assertEquals("Save - Download Image", menu.getItem(0).title)
        val downloads = shadowOf(main.getSystemService(DownloadManager::class.java))
        fun save(): ShadowDownloadManager.ShadowRequest {
            menu.performIdentifierAction(menu.getItem(0).itemId, 0)
            shadowOf(Looper.getMainLooper()).idle()
            // The request id is not handed back to the test, so the newest request is taken as the
            // highest id in 0..99 that the shadow holds.
            return shadowOf(downloads.getRequest((0L..99L).last { downloads.getRequest(it) != null }))
        }
        fun end(request: ShadowDownloadManager.ShadowRequest, status: Int): String {
            // Fakes the download's end: the shadow's status is set, the completion broadcast is
            // sent with the request id, and the toast the app then shows is returned.
            request.status = status
            main.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.id))
            shadowOf(Looper.getMainLooper()).idle()
            return ShadowToast.getTextOfLatestToast()
        }

        val request = save()
        assertEquals(1, downloads.requestCount)
        assertEquals(picture, request.uri.toString())
        // The destination is in the DCIM folder and ends with the picture's own file name after a
        // prefix.
        assertTrue(request.destination.toString().endsWith("/DCIM/DailyQuill_pic.png"))
        assertEquals("Image Downloaded Successfully.", end(request, DownloadManager.STATUS_SUCCESSFUL))
        // A download that fails is not reported as saved.
        assertEquals("Sorry, but the image could not be downloaded.", end(save(), DownloadManager.STATUS_FAILED))
    }

    @Test
    fun aPageFormGetsPicturesFromThePickerOrTheCamera() {
        val main = mainAsGuest()
        val webView = main.tab(MainFragmentHolder.HomeFragmentHolder).webView
        var picked: Array<Uri>? = null
        var answers = 0
        // What the host's WebView hands over for an <input type=file accept=image/*>.
        val imageInput = object : WebChromeClient.FileChooserParams() {
            // Only the mode and accept type matter to the app's chooser here; the GET_CONTENT
            // intent from createIntent is not the one started, as the OPEN_DOCUMENT check below
            // shows.
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        fun choose(button: Int): Intent? {
            // The callback stores whatever the app hands the page, and answers counts each call,
            // so every chooser request can be seen to get exactly one answer, null or the picked
            // URIs.
            assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, { picked = it; answers++ }, imageInput))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Would you like to upload a picture from your photos or take one with the camera?", shadowOf(dialog).message)
            // The negative button is the photos upload and the positive button the camera, as the
            // cases below use them.
            dialog.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Returns null if nothing was started for a result; the failing cases below ignore the
            // value.
            return shadowOf(main).nextStartedActivityForResult?.intent
        }

        // No app on the device picks documents yet: the page is told that nothing was picked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // With checkActivities(true), Robolectric refuses to start activities no package handles,
        // so starting the picker fails.
        choose(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("Cannot open file chooser", ShadowToast.getTextOfLatestToast())
        assertEquals(1, answers)
        assertNull(picked)
        // Turned off again so the next picker starts without a registered activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)

        // Upload: at most six of the chosen pictures reach the page.
        val pick = choose(AlertDialog.BUTTON_NEGATIVE)!!
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        val chosen = ClipData.newRawUri("", Uri.parse("content://media/0")).apply { (1..7).forEach { addItem(ClipData.Item(Uri.parse("content://media/$it"))) } }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().apply { clipData = chosen })
        assertEquals((0..5).map { "content://media/$it" }, picked!!.map { it.toString() })
        assertEquals(2, answers)

        // Camera on a device without one: the page is told that nothing was picked.
        shadowOf(main.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false)
        choose(AlertDialog.BUTTON_POSITIVE)
        assertEquals(3, answers)
        assertNull(picked)

        // Camera: the photo file is shared through the app's FileProvider.
        shadowOf(main.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        // The camera permission is granted up front so the capture intent starts without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val capture = choose(AlertDialog.BUTTON_POSITIVE)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        @Suppress("DEPRECATION")
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output URI has the package's fileprovider authority rather than being a file URI.
        assertEquals("${main.packageName}.fileprovider", photo.authority)
        // The camera returns no data intent, and the app answers with the URI it passed as
        // EXTRA_OUTPUT.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)
        assertEquals(listOf(photo), picked!!.toList())
    }

    @Test
    fun pageVideoGoesFullScreenAndBack() {
        val main = mainAsGuest()
        val webView = main.tab(MainFragmentHolder.HomeFragmentHolder).webView
        val chrome = shadowOf(webView).webChromeClient
        // Saved so the test can check that hiding the video restores whatever orientation was set
        // before.
        val orientation = main.requestedOrientation
        val video = FrameLayout(main)
        var hidden = false
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        // findViewById returning the same FrameLayout shows the app set this id on the video view
        // when it added it.
        assertSame(video, main.findViewById<View>(R.id.chrome_custom_view))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, main.requestedOrientation)

        chrome.onHideCustomView()
        assertNull(main.findViewById<View>(R.id.chrome_custom_view))
        // Hiding calls the callback given with the view, so the page learns that full screen
        // ended.
        assertTrue(hidden)
        assertEquals(orientation, main.requestedOrientation)
    }

    private fun mainAsGuest(): MainActivity = mainControllerAsGuest().get()

    private fun mainControllerAsGuest(): ActivityController<MainActivity> {
        AppPreferences.isGuest = true
        launchApp()
        // Robolectric only records the intent launchApp started, so MainActivity is created from
        // it by hand.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
    }

    /**
     * The same depth-first search as the WebView lookup in WebDialogsTest, here for the popup's
     * ListView.
     */
    private fun View.findList(): ListView = this as? ListView
        ?: (0 until (this as android.view.ViewGroup).childCount).firstNotNullOf { runCatching { getChildAt(it).findList() }.getOrNull() }
}

/**
 * The pager position follows the flavor's holder order, so a holder missing from that list gives
 * index -1 and the lookup throws.
 */
internal fun MainActivity.tab(holder: MainFragmentHolder): Fragment =
    myPager!!.fragments[AppFlavor.fragmentHolders.indexOf(holder)]

internal fun MainActivity.select(navId: Int) {
    // Idling the main looper lets the tab change, and any page load it triggers, run before the
    // caller checks.
    binding!!.navView.selectedItemId = navId
    shadowOf(Looper.getMainLooper()).idle()
}

internal val Fragment.webView: WebView get() = requireView().findViewById(R.id.webview)

/** The page's back check runs script, whose answer the host's WebView stand-in never gives: give "null" (no return button). */
internal fun answerPageBackCheck(webView: WebView) {
    // Lets the app start its back check first, so that the callback exists.
    shadowOf(Looper.getMainLooper()).idle()
    // The double bang fails the test if no script was evaluated, so a back check must have been
    // started by now.
    shadowOf(webView).lastEvaluatedJavascriptCallback!!.onReceiveValue("null")
    // Idles again so whatever the app does with the answer, such as popping a page or changing
    // tab, has run.
    shadowOf(Looper.getMainLooper()).idle()
}

/** A tap on a link in [page]'s WebView, as the WebView hands it to its client. */
internal fun clickLink(page: Fragment, url: String): Boolean {
    // Returns the client's answer: true when the app handled the link itself instead of letting
    // the WebView load it.
    val handled = shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, url)
    shadowOf(Looper.getMainLooper()).idle()
    return handled
}
