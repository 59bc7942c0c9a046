/*
 * Passes the given podcast series to AppPreferences.savePodcastDetails from a suspend function and
 * returns nothing.
 */
package com.melvetro.main.network

import com.melvetro.main.core.AppPreferences
import com.melvetro.main.models.podcasts.PodcastSeries

class SavePodcastDetailsBlock(private val series: PodcastSeries) {
    suspend fun invoke() {
        AppPreferences.savePodcastDetails(series)
    }
}
