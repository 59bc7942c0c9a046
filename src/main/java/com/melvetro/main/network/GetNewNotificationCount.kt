/*
 * Requests the count of new notifications, suspending until the awaited result returns.
 */
package com.melvetro.main.network

suspend fun getNewNotificationCountRequest() = NetworkRepo.networkApi.getNewNotificationCount().await()
