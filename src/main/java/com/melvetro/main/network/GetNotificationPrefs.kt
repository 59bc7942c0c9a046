/*
 * Requests notification preferences from the network API, suspending until the result returns.
 */
package com.melvetro.main.network

suspend fun getNotificationPrefsRequest() = NetworkRepo.networkApi.getNotificationPrefs().await()
