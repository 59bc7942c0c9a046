/*
 * Models a podcast series as it arrives from the server, where every field except slug may be
 * missing and falls back to null or an empty episode list. toPodcastSeries converts it to the
 * app-side PodcastSeries, filtering episodes and stamping them with the series slug on the way. It
 * also implements Parcelable with the same layout as PodcastSeries: a presence flag for isPrivate,
 * six strings, an episode count, then each episode. CREATOR must read in that same order.
 */
package com.melvetro.main.models.podcasts

import android.os.Parcel
import android.os.Parcelable
import com.melvetro.main.models.PodcastEpisode
import com.melvetro.main.models.ServerPodcastEpisode
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerPodcastSeries(
    @Json(name = "is_private")
    override val isPrivate: Int? = null,
    @Json(name = "profile_image")
    override val profileImage: String? = null,
    @Json(name = "description")
    override val description: String? = null,
    @Json(name = "created_at")
    override val createdAt: String? = null,
    @Json(name = "cover_image")
    override val coverImage: String? = null,
    @Json(name = "title")
    override val title: String? = null,
    @Json(name = "slug")
    override val slug: String,
    @Json(name = "episodes")
    override val episodes: List<ServerPodcastEpisode> = emptyList(),
) : PodcastSeriesInterface {
    // Episodes without an audio URL are dropped; each episode takes the series slug
    fun toPodcastSeries() = PodcastSeries(
        isPrivate = isPrivate,
        profileImage = profileImage,
        description = description,
        createdAt = createdAt,
        coverImage = coverImage,
        title = title,
        slug = slug,
        episodes = episodes.mapNotNull {
            // Inside run, this is the server episode, so the bare names refer to its properties.
            // When audioUrl is null, the elvis operator returns null from run, and mapNotNull
            // discards that result. For example, three server episodes with one missing audioUrl
            // yield two PodcastEpisode entries.
            it.run {
                PodcastEpisode(
                    isPrivateInt,
                    duration,
                    publishedOn,
                    description,
                    audioUrl ?: return@run null,
                    watchPath,
                    podcastId,
                    title,
                    hasVideoInt,
                    this@ServerPodcastSeries.slug
                )
            }

        },
    )

    override fun describeContents(): Int = 0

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
        out.writeInt(episodes.size)
        episodes.forEach {
            it.writeToParcel(out, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ServerPodcastSeries> {
        /**
         * The presence int is read first: 0 gives null, and any other value triggers a second
         * readInt for the actual value.
         */
        override fun createFromParcel(parcel: Parcel): ServerPodcastSeries = ServerPodcastSeries(
            isPrivate = if (parcel.readInt() == 0) null else parcel.readInt(),
            profileImage = parcel.readString(),
            description = parcel.readString(),
            createdAt = parcel.readString(),
            coverImage = parcel.readString(),
            title = parcel.readString(),
            slug = parcel.readString()!!,
            episodes = List(parcel.readInt()) { ServerPodcastEpisode.CREATOR.createFromParcel(parcel) }
        )

        override fun newArray(size: Int): Array<ServerPodcastSeries?> = arrayOfNulls(size)
    }
}
