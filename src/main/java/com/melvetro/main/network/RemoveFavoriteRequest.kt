/*
 * Calls removeFavorite with the article id and awaits its result.
 */
package com.melvetro.main.network

class RemoveFavoriteRequest(private val articleId: String) {
    suspend fun invoke() = NetworkRepo.networkApi.removeFavorite(articleId).await()
}
