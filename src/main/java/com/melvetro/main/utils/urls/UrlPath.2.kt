package com.melvetro.main.utils.urls

import android.app.Activity
import android.net.Uri
import com.melvetro.main.core.base.fragments.BaseFragment

private const val HTTPS = "https://"
private const val HOST = "babylonbee.com"
private const val APP_VIEW = "appView=android"

/**
 * Stable sorts stack, so the last key wins and earlier keys break ties: wildcard position first,
 * then first "{" index, then slash count. A null subPath sorts before any number. GENERIC and
 * OUTSIDE_DOMAIN are always appended last as fallbacks.
 */
internal val valuesPublic : List<UrlPath> by lazy {
    UrlPath::class.sealedSubclasses.mapNotNull { it.objectInstance }.filter {
        it !is UrlPath.GENERIC && it !is UrlPath.OUTSIDE_DOMAIN
    }.sortedBy {
        it.subPath?.count { it == '/' }
    }.sortedBy {
        it.subPath?.indexOf("{")
    }.sortedBy {
        // Paths with a wildcard go last; the later the wildcard, the earlier the path
        (it.subPath?.indexOf("*") ?: -1).let { if (it < 0) it else (Int.MAX_VALUE - it) }
    } + UrlPath.GENERIC + UrlPath.OUTSIDE_DOMAIN
}

/**
 * True only when the string maps to a UrlPath whose navigation exists and returns true; otherwise
 * false.
 */
fun Uri.navigate(
        activity: Activity,
        inner : BaseFragment.FragmentChildManagerInner
) = UrlPath.fromUrlString(this.toString())?.urlPathNavigation?.navigateUrlPath?.invoke(this, activity, inner) == true

fun Uri.navigate(
        fragment : BaseFragment
) : Boolean {
    // A detached fragment has no activity or child manager, so nothing is navigated.
    val activity = fragment.activity ?: return false
    val inner = fragment.fragmentChildManagerInner ?: return false
    return navigate(activity, inner)
}

private fun createPath(
        subDomain: String?,
        host: String,
        subPath: String?,
        addedPaths: List<String> = listOf(),
        addedParams: Map<String, Any?> = mapOf(),
        leaveVariables: Boolean = false
) : String {
    var url = if (subDomain.isNullOrBlank()) {
        HTTPS
    } else {
        "$HTTPS$subDomain."
    } + host

    if (!subPath.isNullOrBlank()) {
        val parts = subPath.split("/")
        var index = -1
        var pathIndex = 0
        while (++index < parts.size) {
            val part = parts[index]
            when {
                part.startsWith("*") -> {
                    // A wildcard segment takes up all remaining added paths
                    index--
                    when {
                        leaveVariables -> {
                            url += "/*"
                            break
                        }
                        pathIndex >= addedPaths.size -> break
                        else -> url += "/${addedPaths[pathIndex++]}"
                    }
                }
                leaveVariables || !part.startsWith("{") -> url += "/$part"
                else -> url += "/${addedPaths[pathIndex++]}"
            }
        }
    }

    // appView must always be present; it joins any existing query with "&".
    url = if (url.contains("?")) {
        "$url&$APP_VIEW"
    } else {
        "$url?$APP_VIEW"
    }
    addedParams.forEach {
        // Keys and values are appended as given, with no encoding.
        url += "&${it.key}=${it.value}"
    }
    return url
}
