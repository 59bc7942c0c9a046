/*
 * The podcast tab screen is a ToolbarTitleItemsFragment whose WebViewConfig is built from the
 * podcasts URL path.
 */
package com.melvetro.main.ui.podcast

import com.melvetro.main.core.base.fragments.ToolbarTitleItemsFragment
import com.melvetro.main.core.base.fragments.WebViewConfig
import com.melvetro.main.utils.urls.UrlPath

class PodcastMainFragment :
    ToolbarTitleItemsFragment<PodcastMainViewModel>(
        PodcastMainViewModel::class.java,
        WebViewConfig(UrlPath.PODCASTS.urlPath())
    )
