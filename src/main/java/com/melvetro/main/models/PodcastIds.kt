/*
 * Identifies a series by its slug and, optionally, one of its episodes by podcast id, and passes
 * this between components as a Parcelable. Its string form joins the two parts with "___", and
 * fromUniqueId parses that string back.
 */
package com.melvetro.main.models

import android.os.Parcel
import android.os.Parcelable
import com.melvetro.main.models.podcasts.PodcastSeries

class PodcastIds private constructor(
    val parentSlug: String,
    private val podcastId: Int? = null
) : Parcelable {

    /**
     * Null for a series-only id, such as one built by fromSeries.
     */
    val uniqueId get() = podcastId?.let { uniqueIdCreate(parentSlug, it) }

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(parentSlug)
        // Presence flag first, then the value when present
        if (podcastId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(podcastId)
        }
    }

    companion object {
        fun fromSeries(podcastSeries: PodcastSeries) = PodcastIds(podcastSeries.slug)

        fun fromPodcast(podcastEpisode: PodcastEpisode) =
            PodcastIds(podcastEpisode.parentSlug, podcastEpisode.podcastId)

        /**
         * For example, "news___7" gives slug news and id 7, while "news" or "news___x" gives the
         * slug with no podcast id; null input returns null.
         */
        fun fromUniqueId(uniqueId: String?): PodcastIds? {
            val parts = uniqueId?.split("___") ?: return null
            return PodcastIds(
                parts.firstOrNull() ?: return null,
                parts.getOrNull(1)?.toIntOrNull()
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<PodcastIds> {
            override fun createFromParcel(parcel: Parcel): PodcastIds {
                // Reads in the same order writeToParcel writes: the slug, the presence flag, and
                // then the id only when the flag is not zero.
                return PodcastIds(parcel.readString()!!, if (parcel.readInt() == 0) null else parcel.readInt())
            }

            override fun newArray(size: Int) = arrayOfNulls<PodcastIds?>(size)
        }
    }
}

/**
 * The id of one episode within its series, e.g. "daily___42"; PodcastIds.fromUniqueId splits it
 * back at "___".
 */
fun uniqueIdCreate(parentSlug: String, podcastId: Int): String = "${parentSlug}___${podcastId}"
