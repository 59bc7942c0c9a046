/*
 * Maps a URL to a way of opening it: each variant holds a lambda given the Uri, the Activity and
 * an optional child manager holder, and the lambda always returns true. Web targets get the user's
 * text size appended as a fontSize query parameter.
 */
package com.melvetro.main.utils.urls

import android.app.Activity
import android.net.Uri
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.customTab
import com.melvetro.main.core.base.fragments.BaseFragment
import com.melvetro.main.core.base.fragments.BaseWebViewFragment
import com.melvetro.main.core.base.fragments.WebViewConfig
import com.melvetro.main.core.base.fragments.argumentsElseCreate
import com.melvetro.main.core.ktx.putItem
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

sealed class UrlPathNavigation(
        val navigateUrlPath: (Uri, Activity, BaseFragment.FragmentChildManagerInner?) -> Boolean
) {
    object CHROME_TAB : UrlPathNavigation({ uri, activity, _ ->
        activity.customTab("$uri${if (uri.query == null) "?" else "&"}fontSize=${AppPreferences.textSize.fontSize}")
        true
    })

    class WEBVIEW_FRAGMENT(
        val fragment: KClass<out BaseWebViewFragment<*, *>>
    ) : UrlPathNavigation({ uri, _, inner ->
            val parentFragment = inner?.fragment
            // Only news paths outside /categories/ get the font size.
            val fontSize = if (uri.toString().contains("news/") && !uri.toString().contains("/categories/")) {
                "${if (uri.query == null) "?" else "&"}fontSize=${AppPreferences.textSize.fontSize}"
            } else {
                ""
            }
            // A null holder or fragment skips the add silently, and createInstance needs a
            // constructor with no required parameters.
            parentFragment?.add(fragment.createInstance().apply {
                argumentsElseCreate().putItem(WebViewConfig("$uri$fontSize"))
            })?.addToBackStack(null)?.commit()
            true
    })

    class CUSTOM(
        val createFragment: (Uri, Activity) -> BaseFragment
    ) : UrlPathNavigation({ uri, activity, inner ->
        val fragment = inner?.fragment
        // Nothing is added when inner is null.
        fragment?.add(createFragment(uri, activity))?.addToBackStack(null)?.commit()
        true
    })
}
