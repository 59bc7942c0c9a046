/*
 * Sets up a toolbar fragment that loads the GROUPS url path and uses an otherwise empty view
 * model.
 */
package com.melvetro.main.ui.group

import com.melvetro.main.core.base.fragments.ToolbarTitleItemsFragment
import com.melvetro.main.core.base.fragments.WebViewConfig
import com.melvetro.main.utils.urls.UrlPath

class GroupFragment :
    ToolbarTitleItemsFragment<GroupViewModel>(
        GroupViewModel::class.java,
        WebViewConfig(UrlPath.GROUPS.urlPath())
    )
