/*
 * Opens the UrlPath.SOCIAL page in the shared toolbar web view fragment, backed by
 * SocialViewModel.
 */
package com.melvetro.main.ui.social

import com.melvetro.main.core.base.fragments.ToolbarTitleItemsFragment
import com.melvetro.main.core.base.fragments.WebViewConfig
import com.melvetro.main.utils.urls.UrlPath

class SocialFragment : ToolbarTitleItemsFragment<SocialViewModel>(SocialViewModel::class.java,
    WebViewConfig(urlPath = UrlPath.SOCIAL.urlPath()))
