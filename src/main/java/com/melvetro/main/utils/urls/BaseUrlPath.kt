/*
 * Describes one known URL location, both where it lives and how the app presents it: web view,
 * navigation target, fragment setup and preferred parent holder. By default the title is null for
 * every URI.
 */
package com.melvetro.main.utils.urls

import android.net.Uri

import com.melvetro.main.ui.main.MainFragmentHolder

interface BaseUrlPath {
    val subDomain: String?
    val subPath: String?
    val host: String?
    val webviewInfo: WebviewInfo
    val urlPathNavigation: UrlPathNavigation
    val fragmentInfo: FragmentInfo
    val title: (Uri?) -> String? get() = { null }
    val preferredParent: MainFragmentHolder
}
