/*
 * Holds one podcast episode parsed from JSON by a Moshi-generated adapter, and lets it travel
 * between Android components as a Parcelable. Each JSON key fills one constructor parameter that
 * also implements PodcastEpisodeInterface. writeToParcel and CREATOR.createFromParcel must handle
 * the fields in the same order.
 */
package com.melvetro.main.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerPodcastEpisode(
    @param:Json(name = "is_private")
    override val isPrivateInt: Int? = null,
    @param:Json(name = "duration")
    override val duration: String? = null,

    @param:Json(name = "published_on")
    override val publishedOn: String? = null,

    @param:Json(name = "description")
    override val description: String? = null,

    @param:Json(name = "audio_url")
    override val audioUrl: String?,

    @param:Json(name = "watch_path")
    override val watchPath: String?,

    @param:Json(name = "id")
    override val podcastId: Int,

    @param:Json(name = "title")
    override val title: String? = null,

    @param:Json(name = "has_video")
    override val hasVideoInt: Int? = null
) : PodcastEpisodeInterface, Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A nullable Int is written as a presence flag followed by the value: null writes just 0,
        // and 5 writes 1 then 5.
        if (isPrivateInt == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(isPrivateInt)
        }
        // writeString accepts null, so the nullable strings need no presence flag.
        dest.writeString(duration)
        dest.writeString(publishedOn)
        dest.writeString(description)
        dest.writeString(audioUrl)
        dest.writeString(watchPath)
        dest.writeInt(podcastId)
        dest.writeString(title)
        if (hasVideoInt == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(hasVideoInt)
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and reads each flag before
     * deciding whether to read a value; reordering either side shifts every later field.
     */
    companion object CREATOR : Parcelable.Creator<ServerPodcastEpisode> {
        override fun createFromParcel(parcel: Parcel) = ServerPodcastEpisode(
            if (parcel.readInt() == 0) null else  parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else  parcel.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<ServerPodcastEpisode>(size)
    }
}
