/*
 * Wraps a web view fragment class so each navigation creates a fresh instance of it.
 */
@file:JvmName("UrlPathNavigationKt")

package com.melvetro.main.utils.urls

import com.melvetro.main.core.base.fragments.BaseWebViewFragment
import kotlin.reflect.KClass

fun KClass<out BaseWebViewFragment<*,*>>.urlPathNavigation() = UrlPathNavigation.WEBVIEW_FRAGMENT(this)
