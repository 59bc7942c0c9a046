/*
 * Requests the front page list, suspending the caller until the awaited result returns.
 */
package com.melvetro.main.network

suspend fun frontPageListRequest() = NetworkRepo.networkApi.getFrontPageList().await()
