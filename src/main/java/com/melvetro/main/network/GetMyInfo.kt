/*
 * Calls getMyInfo on the network API and suspends until its awaited result returns.
 */
package com.melvetro.main.network

suspend fun getMyInfoRequest() = NetworkRepo.networkApi.getMyInfo().await()
