/*
 * Sets up a toolbar fragment that loads the NOTIFICATIONS url path and uses an otherwise empty
 * view model.
 */
package com.melvetro.main.ui.alerts

import com.melvetro.main.core.base.fragments.ToolbarTitleItemsFragment
import com.melvetro.main.core.base.fragments.WebViewConfig
import com.melvetro.main.utils.urls.UrlPath

class NotificationsFragment :
    ToolbarTitleItemsFragment<NotificationsViewModel>(
        NotificationsViewModel::class.java,
        WebViewConfig(UrlPath.NOTIFICATIONS.urlPath())
    )
