/*
 * Reports an article view by its integer id, suspending until the call's result arrives.
 */
package com.melvetro.main.network

suspend fun articleViewedRequest(articleId: Int) = NetworkRepo.networkApi.articleViewed(articleId).await()
