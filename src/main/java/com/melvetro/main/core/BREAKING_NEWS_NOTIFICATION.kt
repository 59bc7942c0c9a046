/*
 * Boolean preference for breaking news alerts. set stores the value, then subscribes or
 * unsubscribes through PusherManager. get reports true only when both the stored flag and the OS
 * notification channel are enabled.
 */
package com.melvetro.main.core

import com.melvetro.main.network.PusherManager
import com.melvetro.main.services.notifications.NotificationChannelItem

object BREAKING_NEWS_NOTIFICATION : PreferenceKeyBoolean {
    override val key: String = "breakingNews"
    override val title: String = "Breaking News"
    override val defValue: Boolean = true
    override fun set(item: Boolean) {
        super.set(item)
        PusherManager.subscribeToBreakingNewsNotifications(item)
    }

    override fun get(): Boolean {
        return super.get() && NotificationChannelItem.BREAKING_NEWS.isChannelEnabledOS()
    }
}
