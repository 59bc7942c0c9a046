/*
 * Holds the latest podcast series result for the list screen. fetchPodcasts runs the repository
 * call through ioThread and writes the result into a state flow, which the fragment observes as
 * LiveData.
 */
package com.melvetro.main.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.melvetro.main.core.base.BaseViewModel
import com.melvetro.main.core.ioThread
import com.melvetro.main.models.podcasts.PodcastSeries
import com.melvetro.main.network.ApiRepository
import com.melvetro.main.network.AppResult
import kotlinx.coroutines.flow.MutableStateFlow

class PodcastListFragmentViewModel : BaseViewModel() {
    /**
     * Null means no result yet, and the fragment's observer skips it.
     */
    val podcastsState = MutableStateFlow<AppResult<PodcastSeries>?>(null)
    val podcast: LiveData<AppResult<PodcastSeries>?> = podcastsState.asLiveData()

    fun fetchPodcasts(slug: String) {
        ioThread {
            podcastsState.value = ApiRepository.getPodcastBySlug(slug)
        }
    }
}
