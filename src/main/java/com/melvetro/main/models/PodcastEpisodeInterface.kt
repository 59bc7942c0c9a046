/*
 * Declares read-only episode properties for parcelable types; only podcastId cannot be null.
 */
package com.melvetro.main.models

import android.os.Parcelable

interface PodcastEpisodeInterface : Parcelable {
    val watchPath: String?
    val title: String?
    val audioUrl: String?
    val isPrivateInt: Int?
    val hasVideoInt: Int?
    val duration: String?
    val publishedOn: String?
    val description: String?
    val podcastId: Int
}
