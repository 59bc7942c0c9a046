/*
 * Shared contract for the JSON-facing and app-side series models, each of which must also be
 * Parcelable.
 */
package com.melvetro.main.models.podcasts

import android.os.Parcelable
import com.melvetro.main.models.PodcastEpisodeInterface

interface PodcastSeriesInterface : Parcelable {
    val isPrivate: Int?

    val profileImage: String?

    val description: String?

    val createdAt: String?

    val coverImage: String?

    val title: String?

    val slug: String

    val episodes: List<PodcastEpisodeInterface>
}
