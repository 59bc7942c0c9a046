/*
 * Turns WebView navigation callbacks into PageLoadingStatus events and hands URL overriding to a
 * supplied function. Each page start emits START and clears any stored error. Errors on the page's
 * own URL are kept in currentError, and onPageFinished emits that error in place of FINISH. Both
 * shouldOverrideUrlLoading overloads reduce their input to a Uri and ask the supplied function
 * first.
 */
package com.melvetro.main.ui.webview.util

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.melvetro.main.core.safeParseUri

class MyWebViewClient(val shouldOverrideUrlLoading: (WebView?, Uri) -> Boolean,
                      val pageLoadingStatus: (PageLoadingStatus) -> Unit) : WebViewClient() {

    private var currentError: PageLoadingStatus.ERROR? = null

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d("onPageStarted", url ?: "")
        currentError = null
        pageLoadingStatus.invoke(PageLoadingStatus.START)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // For example, a main-page failure leaves currentError set, so listeners get ERROR(url,
        // message) here; clearing it afterwards keeps it out of the next load.
        pageLoadingStatus.invoke(currentError ?: PageLoadingStatus.FINISH)
        currentError = null
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // Only a failure on the WebView's current URL is recorded, so a failed image or script at
        // another URL does not turn the page result into ERROR.
        if (view?.url == failingUrl) {
            currentError = PageLoadingStatus.ERROR(
                    failingUrl,
                    description ?: "Unable to load Page"
            )
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (view?.url == request?.url?.toString()) {
            currentError = PageLoadingStatus.ERROR(
                    request?.url?.toString(),
                    error.description.toString() ?: "Unable to load Page"
            )
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
            url.safeParseUri()?.let { uri ->
                baseShouldOverrideUrlLoading(view, uri) ||
                        super.shouldOverrideUrlLoading(view, url)
            } ?: super.shouldOverrideUrlLoading(view, url)


    /**
     * The supplied function wins when it returns true, super is asked only otherwise, and a null
     * request or URL goes straight to super.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
            request?.url?.let { uri ->
                baseShouldOverrideUrlLoading(view, uri) ||
                        super.shouldOverrideUrlLoading(view, request)
            } ?: super.shouldOverrideUrlLoading(view, request)

    private fun baseShouldOverrideUrlLoading(view: WebView?, uri: Uri): Boolean = shouldOverrideUrlLoading.invoke(view, uri)
}
