/*
 * Keeps an in-memory map from each exact URL string to its response text, which is safe to share
 * across threads. cachedUrl returns a stored entry, or on request downloads the page on the IO
 * dispatcher, sending the login token as a bearer header when one exists. Only successful bodies
 * are stored. checkCachedOnly reads the map without fetching and is the read that WebView loads
 * use.
 */
package com.melvetro.main.utils.urls

import com.melvetro.main.core.AppPreferences
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CacheUrl {

    private val cachedUrls = ConcurrentHashMap<String, String>()

    private val client = OkHttpClient()

    fun fetchDefaults() {
        GlobalScope.launch(Dispatchers.IO) {
            // The default set is empty, so nothing is prefetched here.
            setOf<String>().forEach {
                cachedUrl(it, saveIfNotCached = true)
            }
        }
    }

    fun clearAll() {
        cachedUrls.clear()
        fetchDefaults()
    }

    fun checkCachedOnly(url: String?): String? {
        url ?: return null
        return cachedUrls[url]
    }

    suspend fun cachedUrl(url: String?, saveIfNotCached: Boolean = false, refreshIfCached: Boolean = false): String? {
        url ?: return null

        // Cached and not refreshing returns the stored text. With refreshIfCached, or with no
        // entry, a fetch happens only when saveIfNotCached is true; otherwise the result is null.
        return checkCachedOnly(url)?.takeUnless { refreshIfCached } ?: if (saveIfNotCached) {
            withContext(Dispatchers.IO) {
                try {
                    val request = Request.Builder().url(url).let {
                        if (AppPreferences.login?.token != null) {
                            it.addHeader("Authorization", "Bearer " + AppPreferences.login?.token)
                        } else it
                    }.build()
                    val response = client.newCall(request).execute()
                    // An error page is neither cached nor shown as the page.
                    if (!response.isSuccessful) {
                        response.body().close()
                        return@withContext null
                    }
                    val responseBody = response.body().string()
                    cachedUrls[url] = responseBody
                    responseBody
                } catch (e: Exception) {
                    null
                }
            }
        } else null
    }

}
