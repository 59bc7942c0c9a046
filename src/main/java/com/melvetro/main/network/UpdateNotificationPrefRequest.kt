package com.melvetro.main.network

import com.melvetro.main.core.AppNotifications

/**
 * Sends "enable" when enabled is true and "disable" otherwise, keyed by item.key.
 */
class UpdateNotificationPrefRequest(private val item: AppNotifications, private val enabled: Boolean) {
    suspend fun invoke () = NetworkRepo.networkApi.updateNotificationPref(
        item.key, if (enabled) "enable" else "disable").await()
}
