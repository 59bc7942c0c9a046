/*
 * Holds a podcast series decoded by Moshi's generated adapter and lets it be passed as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR reads them back in
 * exactly that order, so the two must change together. Each episode is written inline after a
 * count, using PodcastEpisode's own parcel code.
 */
package com.melvetro.main.models.podcasts

import android.os.Parcel
import android.os.Parcelable
import com.melvetro.main.models.PodcastEpisode
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PodcastSeries(
    @Json(name = "is_private")
    override val isPrivate: Int?,
    @Json(name = "profile_image")
    override val profileImage: String?,
    @Json(name = "description")
    override val description: String?,
    @Json(name = "created_at")
    override val createdAt: String?,
    @Json(name = "cover_image")
    override val coverImage: String?,
    @Json(name = "title")
    override val title: String?,
    @Json(name = "slug")
    override val slug: String,
    @Json(name = "episodes")
    override val episodes: List<PodcastEpisode>,
) : PodcastSeriesInterface {
    override fun describeContents(): Int = 0

    /**
     * A null isPrivate is written as a single int 0, and a value such as 1 is written as the pair
     * 1, 1, which is how the reader tells null apart from zero.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Presence flag followed by the value when set
        if (isPrivate == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(isPrivate)
        }
        out.writeString(profileImage)
        out.writeString(description)
        out.writeString(createdAt)
        out.writeString(coverImage)
        out.writeString(title)
        out.writeString(slug)
        // The count tells the reader how many episode records follow, since the list could not be
        // rebuilt without it.
        out.writeInt(episodes.size)
        episodes.forEach {
            it.writeToParcel(out, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<PodcastSeries> {
        /**
         * slug is written from a non-null property, so the non-null assertion holds for parcels
         * that writeToParcel produced.
         */
        override fun createFromParcel(parcel: Parcel): PodcastSeries = PodcastSeries(
            isPrivate = if (parcel.readInt() == 0) null else parcel.readInt(),
            profileImage = parcel.readString(),
            description = parcel.readString(),
            createdAt = parcel.readString(),
            coverImage = parcel.readString(),
            title = parcel.readString(),
            slug = parcel.readString()!!,
            episodes = List(parcel.readInt()) { PodcastEpisode.CREATOR.createFromParcel(parcel) }
        )

        override fun newArray(size: Int): Array<PodcastSeries?> = arrayOfNulls(size)
    }
}
