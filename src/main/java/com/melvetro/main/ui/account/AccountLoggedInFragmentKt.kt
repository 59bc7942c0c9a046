/*
 * Builds click actions shaped like AllViewItem.handleClicked, each taking the account fragment.
 * URL actions give the parsed URI, the host activity and the fragment's child manager to the
 * path's own navigation, while native-screen actions start a standalone activity.
 */
@file:JvmName("AccountLoggedInFragmentKt")

package com.melvetro.main.ui.account

import android.net.Uri
import com.melvetro.main.core.base.EmptyFragmentActivity
import com.melvetro.main.core.base.fragments.BaseFragment
import com.melvetro.main.utils.urls.BaseUrlPath
import com.melvetro.main.utils.urls.UrlPath
import kotlin.reflect.KClass

/**
 * The path's URL is parsed when the action runs, not when it is built.
 */
fun defaultUrlOpener(urlPath: UrlPath.SimpleUrlPath): (AccountLoggedInFragment) -> Unit = {
    defaultUrlOpener(urlPath, Uri.parse(urlPath.urlPath()), it)
}

fun defaultUrlOpener(
    urlPath: BaseUrlPath,
    uri: Uri,
    accountLoggedInFragment: AccountLoggedInFragment
) {
    // With no host activity the call does nothing.
    accountLoggedInFragment.activity?.also {
        urlPath.urlPathNavigation.navigateUrlPath(
            uri,
            it,
            accountLoggedInFragment.fragmentChildManagerInner
        )
    }
}

/**
 * Like defaultUrlOpener, for a native screen: opens it on its own in EmptyFragmentActivity.
 */
fun defaultFragmentOpener(fragment: KClass<out BaseFragment>): (AccountLoggedInFragment) -> Unit = {
    it.context?.also { context ->
        it.startActivity(
            EmptyFragmentActivity.newIntent(context, EmptyFragmentActivity.FragmentActivityConfig.from(fragment))
        )
    }
}
