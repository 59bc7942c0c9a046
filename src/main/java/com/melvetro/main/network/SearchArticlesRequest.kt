/*
 * Awaits searchArticles with the search term, skip and take passed through unchanged.
 */
package com.melvetro.main.network

class SearchArticlesRequest(private val searchTerm: String, private val skip: Int, private val take: Int) {
    suspend fun invoke() = NetworkRepo.networkApi.searchArticles(searchTerm, skip, take).await()
}
