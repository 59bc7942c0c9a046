/*
 * Awaits storePodcastPlay with the slug and the Int id sent as text, so 42 becomes "42".
 */
package com.melvetro.main.network

class StorePodcastListenRequest(private val slug: String, private val id: Int) {
    suspend fun invoke() = NetworkRepo.networkApi.storePodcastPlay(slug, id.toString()).await()
}
