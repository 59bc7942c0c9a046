/*
 * WebView extensions for running JavaScript as a suspend call and for loading URLs. ntbLoad parses
 * the URL and tags it with appView=android through ntbClean. For the own host, while the login is
 * still valid, it adds a bearer token header. loadUrlOrCached then shows HTML that CacheUrl holds
 * for that exact URL string, or otherwise loads the URL with the headers.
 */
package com.melvetro.main.ui.webview.util

import android.net.Uri
import android.util.Log
import android.webkit.WebView

import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.safeParseUri
import com.melvetro.main.utils.urls.CacheUrl
import com.melvetro.main.utils.urls.UrlPath

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The callback delivers the result, and JavaScript null arrives as the literal string "null",
 * which becomes Kotlin null. Wrapping the script in an immediately invoked function lets it use a
 * return statement.
 */
suspend fun WebView.evaluateJavascriptSuspend(javascript: String, wrapInReturnFunction: Boolean = false): String? {
    return suspendCoroutine {
        evaluateJavascript(if(wrapInReturnFunction) "(function(){ $javascript })();" else javascript) { string ->
            it.resume(string.takeIf { it != "null" })
        }
    }
}

private fun WebView.loadUrlOrCached(url: String?, headers: Map<String, String>) {
    val cachedHtml = CacheUrl.checkCachedOnly(url)

    when {
        cachedHtml != null && url != null -> {
            // A cached page (the response's HTML text) is shown with the original URL as base, so
            // relative links and scripts still resolve against that site.
            loadDataWithBaseURL(url, cachedHtml, "text/html", "utf-8", null)
        }
        else -> loadUrl(url ?: "", headers)
    }
}

fun WebView.ntbLoad(url: String) {
    val map = mutableMapOf<String, String>()
    val cleanUri = url.safeParseUri()?.ntbClean()
    Log.d("loadUrl", cleanUri.toString())
    try {
        // Only the own site receives the login token
        if(cleanUri?.host == UrlPath.HOST && AppPreferences.stillValid) {
            map["Authorization"] = "Bearer " + AppPreferences.login?.token
        }
        loadUrlOrCached(cleanUri.toString(), map)
    } catch (e: Exception) {
        loadUrlOrCached(cleanUri.toString(), map)
    }
}

fun Uri.isNtbClean(): Boolean {
    return this.getQueryParameter("appView") == "android"
}

fun Uri.ntbClean(): Uri {
    val newUri = buildUpon()
    if (!isNtbClean()) {
        newUri.appendQueryParameter("appView", "android").build()
    }
    return newUri.build()
}
