/*
 * Wraps the episode map in one object that Moshi stores under the JSON name map.
 */
package com.melvetro.main.models

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class PodcastEpisodesHolder(
    @Json(name = "map")
    val map: Map<String, PodcastEpisode>
) : Parcelable
