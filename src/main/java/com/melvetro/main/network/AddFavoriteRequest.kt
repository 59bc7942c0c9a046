/*
 * Sends the article's id, as a string, to the favorite API call and awaits the result.
 */
package com.melvetro.main.network

import com.melvetro.main.models.Article

suspend fun addFavoriteRequest(article: Article) = NetworkRepo.networkApi.addFavorite(article.id.toString()).await()
