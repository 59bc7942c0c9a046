/*
 * Requests the favorites list and suspends until the awaited result is returned.
 */
package com.melvetro.main.network

suspend fun getFavoritesRequest() = NetworkRepo.networkApi.getFavorites().await()
