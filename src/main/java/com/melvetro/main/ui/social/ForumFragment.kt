/*
 * Shows the UrlPath.HEADLINES web page in the shared toolbar web view fragment, backed by
 * ForumViewModel.
 */
package com.melvetro.main.ui.social

import com.melvetro.main.core.base.fragments.ToolbarTitleItemsFragment
import com.melvetro.main.core.base.fragments.WebViewConfig
import com.melvetro.main.utils.urls.UrlPath

class ForumFragment :
    ToolbarTitleItemsFragment<ForumViewModel>(ForumViewModel::class.java,
        WebViewConfig(urlPath = UrlPath.HEADLINES.urlPath()))
