/*
 * Reports an app open through the network API and suspends until the call completes.
 */
package com.melvetro.main.network

suspend fun appOpenRequest() = NetworkRepo.networkApi.appOpen().await()
