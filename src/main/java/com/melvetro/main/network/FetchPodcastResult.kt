/*
 * Fetches podcast results for a slug over the network, suspending until they arrive.
 */
package com.melvetro.main.network

suspend fun podcastBySlugFetch(slug: String) = NetworkRepo.networkApi.getPodcasts(slug).await()
