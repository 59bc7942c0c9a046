/*
 * Builds the URL-interception rule for the web view client and applies the shared WebView setup.
 * Links to other hosts open in a custom tab. Links on the own host are matched against UrlPath
 * entries to choose a navigation, which defaults to a web view fragment. If that navigation does
 * not take the link, the URL is reloaded in place with the appView tag.
 */
package com.melvetro.main.ui.webview.util

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebView

import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.customTab
import com.melvetro.main.core.base.fragments.BaseFragment
import com.melvetro.main.core.base.fragments.EmptyToolbarTitleSearchFragment
import com.melvetro.main.utils.urls.UrlPath
import com.melvetro.main.utils.urls.UrlPathNavigation

fun createMyWebViewClient(
    activity: () -> Activity?,
    fragmentManager: () -> BaseFragment.FragmentChildManagerInner?,
    pageLoadingStatus: (PageLoadingStatus) -> Unit,
): MyWebViewClient {
    // The lambda returns true when the URL load has been handled here
    return MyWebViewClient(
        { view, uri ->
            val currentActivity = activity() ?: return@MyWebViewClient false

            if(UrlPath.HOST != uri.host) {
                currentActivity.customTab(uri.toString())
                true
            } else {
                // The first UrlPath whose doesEqual accepts the full URL string decides the
                // navigation.
                val newFragment =
                    UrlPath.values.find { it.doesEqual(uri.toString()) }?.urlPathNavigation
                        ?: UrlPathNavigation.WEBVIEW_FRAGMENT(EmptyToolbarTitleSearchFragment::class)

                // A missing fragment manager counts as not navigated.
                if(fragmentManager()?.let { newFragment.navigateUrlPath(uri, currentActivity, it) } != true) {
                    // Only untagged URLs are reloaded. The tagged reload comes back through this
                    // lambda, returns false, and the WebView then loads it normally instead of
                    // looping.
                    if (!uri.isNtbClean()) {
                        view?.ntbLoad(uri.toString())
                        true
                    } else {
                        false
                    }
                }
                else {
                    true
                }
            }
        },
        pageLoadingStatus
    )
}

object WebViewUtil {
    /**
     * Enables JavaScript and DOM storage, applies the chosen text size as text zoom and sets both
     * clients.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun config(webView: WebView, webViewClient: MyWebViewClient, chromeClient: MyChromeClient) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // textZoom is a percentage, so a size of 100 shows text unscaled.
            textZoom = AppPreferences.textSize.size
        }
        webView.webViewClient = webViewClient
        webView.webChromeClient = chromeClient
    }
}
