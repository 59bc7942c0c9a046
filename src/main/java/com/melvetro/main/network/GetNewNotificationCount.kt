package com.melvetro.main.network

/**
 * Suspends until the new notification count fetch completes; failures propagate.
 */
suspend fun getNewNotificationCount() = NetworkRepo.networkApi.getNewNotificationCount().await()
