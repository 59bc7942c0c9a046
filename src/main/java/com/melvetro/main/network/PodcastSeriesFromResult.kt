/*
 * Converts the first entry of a podcast result's data into a series, and throws an exception when
 * the data is empty.
 */
package com.melvetro.main.network

import com.melvetro.main.models.podcasts.PodcastResult
import com.melvetro.main.models.podcasts.PodcastSeries

fun podcastSeriesFromResult(result: PodcastResult): PodcastSeries {
    return result.data.firstOrNull()?.toPodcastSeries() ?: throw Exception("Invalid")
}
