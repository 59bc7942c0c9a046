/*
 * Builds a BaseWebViewFragment subclass by reflection through its no-argument constructor and puts
 * a WebViewConfig into its arguments. The UrlPath overload wraps urlPath() in a config.
 */
package com.melvetro.main.core.base.fragments

import com.melvetro.main.core.ktx.putItem
import com.melvetro.main.utils.urls.UrlPath
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

fun <T: BaseWebViewFragment<*, *>> KClass<out T>.newInstance(webViewConfig: WebViewConfig = WebViewConfig()): T {
    return createInstance().apply {
        argumentsElseCreate().putItem(webViewConfig)
    }
}

fun <T: BaseWebViewFragment<*, *>> KClass<out T>.newInstance(
    urlPath: UrlPath.SimpleUrlPath,
): T =
    newInstance(WebViewConfig(urlPath.urlPath()))
