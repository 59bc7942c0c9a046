/*
 * Keeps every stored podcast episode as one JSON map in SharedPreferences, keyed by episode id,
 * and mirrors that map in a StateFlow that observers can collect. Reads go through getAll, which
 * loads and caches the map on first use. Writes go through set, which saves the whole map and then
 * publishes it.
 */
package com.melvetro.main.models

import android.content.SharedPreferences
import com.melvetro.main.core.moshi
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PodcastEpisodeDao(private val pref: SharedPreferences) {
    private val _podcastEpisodeDaoFlow = MutableStateFlow<Map<String, PodcastEpisode>>(emptyMap())
    val podcastEpisodeDaoFlow: StateFlow<Map<String, PodcastEpisode>> = _podcastEpisodeDaoFlow.asStateFlow()

    private fun adapter(): JsonAdapter<PodcastEpisodesHolder> = moshi.adapter(PodcastEpisodesHolder::class.java)

    fun getAll(): Map<String, PodcastEpisode> {
        val cached = podcastEpisodeDaoFlow.value

        // An empty cache counts as not loaded, so when the stored map is empty it is read again
        // from preferences on each call.
        if (cached.isNotEmpty())
            return cached

        val json = pref.getString("PodcastEpisodeDao", null)
            ?: return emptyMap()

        val fromJson = adapter().fromJson(json)?.map ?: emptyMap()

        _podcastEpisodeDaoFlow.value = fromJson

        return fromJson
    }

    fun getAllFromPodcast(slug: String): Map<String, PodcastEpisode> =
        getAll().filterValues { it.parentSlug == slug }

    fun getPodcast(id: String): PodcastEpisode? = getAll()[id]

    private fun set(map: Map<String, PodcastEpisode>) {
        pref.edit()
            .putString("PodcastEpisodeDao", adapter().toJson(PodcastEpisodesHolder(map)))
            .apply()
        // apply saves in the background, but the flow updates at once, so readers see the new map
        // before it reaches disk.
        _podcastEpisodeDaoFlow.value = map
    }

    fun delete(id: String) {
        set(getAll() - id)
    }

    fun getPodcasts(ids: List<String>): Map<String, PodcastEpisode> =
        getAll().filterKeys { ids.contains(it) }


    /**
     * An episode whose id is already stored replaces the old entry, and among duplicate arguments
     * the last one wins.
     */
    fun insert(vararg podcast: PodcastEpisode) {
        getAll().toMutableMap().also { episodes ->
            episodes.putAll(podcast.map { it.id to it })
            set(episodes)
        }
    }
}
