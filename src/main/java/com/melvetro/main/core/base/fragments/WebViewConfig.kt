package com.melvetro.main.core.base.fragments

import android.os.Parcelable
import com.melvetro.main.utils.urls.UrlPath
import kotlinx.parcelize.Parcelize

/**
 * What a web view fragment or dialog loads, stored in its arguments under the class's canonical
 * name. Without a URL it shows the home page.
 */
@Parcelize
data class WebViewConfig(
    val urlPath: String = UrlPath.HOME.urlPath(),
    val bindingFragmentConfig: BindingFragmentConfig = BindingFragmentConfig()
) : Parcelable
