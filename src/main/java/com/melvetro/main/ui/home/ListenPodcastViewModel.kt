/*
 * Holds one podcast series load result and relates its episodes to the inherited now-playing
 * state. getPodcasts fetches a series by slug in the view model scope and publishes the result to
 * a state flow, which is also exposed as LiveData. The other methods read the latest value and see
 * an empty episode list until a result carrying a series arrives.
 */
package com.melvetro.main.ui.home

import android.support.v4.media.MediaMetadataCompat
import androidx.lifecycle.asLiveData
import com.melvetro.main.media.NowPlayingFragmentViewModel
import com.melvetro.main.models.PodcastEpisode
import com.melvetro.main.models.PodcastIds
import com.melvetro.main.models.podcasts.PodcastSeries
import com.melvetro.main.network.ApiRepository
import com.melvetro.main.network.AppResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ListenPodcastViewModel : NowPlayingFragmentViewModel() {
    val podcastSeries = MutableStateFlow<AppResult<PodcastSeries>?>(null)
    val podcastLiveData = podcastSeries.asLiveData()

    fun getEpisodes(): List<PodcastEpisode> = podcastSeries.value?.resultElseNull?.episodes ?: listOf()

    fun getPodcasts(slug : String) {
        scope.launch {
            podcastSeries.value = ApiRepository.getPodcastBySlug(slug)
        }
    }

    /**
     * Finds the episode whose id equals the unique id parsed from the playing item's media id. The
     * id is parsed again for each episode checked.
     */
    fun getCurrentPodcastPlaying(): PodcastEpisode? = getEpisodes().find {
        val uniqueId = nowPlaying.value?.mediaMetadataCompat?.let {
            PodcastIds.fromUniqueId(it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
        }?.uniqueId
        it.id == uniqueId
    }

    /**
     * Uses the same match as getCurrentPodcastPlaying but returns the position instead. For
     * example, it returns 2 when the third episode matches and null when none does.
     */
    fun getCurrentIndex(): Int? = getEpisodes().run {
        for (i in this.indices) {
            val e = this[i]
            val uniqueId = nowPlaying.value?.mediaMetadataCompat?.let {
                PodcastIds.fromUniqueId(it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
            }?.uniqueId

            if (e.id == uniqueId)
                return i
        }

        null
    }
}
