/*
 * Calls the API's podcastPlayed with the podcast id and awaits its result.
 */
package com.melvetro.main.network

class PodcastPlayedRequest(private val podcastId: String) {
    suspend fun invoke() = NetworkRepo.networkApi.podcastPlayed(podcastId).await()
}
