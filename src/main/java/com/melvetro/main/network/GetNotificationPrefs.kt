package com.melvetro.main.network

/**
 * Suspends until the notification preferences fetch completes; failures propagate.
 */
suspend fun getNotificationPrefs() = NetworkRepo.networkApi.getNotificationPrefs().await()
