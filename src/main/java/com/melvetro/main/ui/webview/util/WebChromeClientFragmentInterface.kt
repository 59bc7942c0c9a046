/*
 * Extends the progress callback contract with the hosting fragment and its web view, which may be
 * null.
 */
package com.melvetro.main.ui.webview.util

import android.webkit.WebView

import com.melvetro.main.core.base.fragments.BaseFragment

interface WebChromeClientFragmentInterface : WebChromeClientInterface {
    val fragment: BaseFragment
    val webView: WebView?
}
