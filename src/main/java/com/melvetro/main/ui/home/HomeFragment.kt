/*
 * Sets up a toolbar fragment that loads the HOME url path and uses the empty NewHomeViewModel.
 */
package com.melvetro.main.ui.home

import com.melvetro.main.core.base.fragments.ToolbarTitleItemsFragment
import com.melvetro.main.core.base.fragments.WebViewConfig
import com.melvetro.main.utils.urls.UrlPath

class HomeFragment :
    ToolbarTitleItemsFragment<NewHomeViewModel>(
        NewHomeViewModel::class.java,
        WebViewConfig(UrlPath.HOME.urlPath()),
    )
