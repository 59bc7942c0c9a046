/*
 * Holds one podcast episode, decoded from JSON by Moshi and passed between Android components as a
 * Parcelable. Raw integer and text fields are turned into private and video flags, a millisecond
 * duration and a display date. A download URL can be stored in AppPreferences under the episode's
 * id. The cache URL and Uri read that URL back and fall back to audioUrl. The parent series is
 * fetched by parentSlug through ApiRepository on the IO dispatcher.
 */
package com.melvetro.main.models

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.melvetro.main.core.AppPreferences
import com.melvetro.main.models.podcasts.PodcastSeries
import com.melvetro.main.network.ApiRepository
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@JsonClass(generateAdapter = true)
data class PodcastEpisode (
    @Json(name = "is_private")  override val isPrivateInt: Int? = null,
    @Json(name = "duration")  override val duration: String? = null,
    @Json(name = "published_on")  override val publishedOn: String? = null,
    @Json(name = "description")  override val description: String? = null,
    @Json(name = "audio_url") override val audioUrl: String,
    @Json(name = "watch_path")  override val watchPath: String?,
    @Json(name = "id")  override val podcastId: Int,
    @Json(name = "title")  override val title: String? = null,
    @Json(name = "has_video") override val hasVideoInt: Int? = null,
    @Json(name = "parentSlug") val parentSlug: String,
    @Json(name = "uniqueId") val id: String = uniqueIdCreate(parentSlug, podcastId)
): PodcastEpisodeInterface {

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is the name Android looks up to
         * rebuild a Parcelable.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PodcastEpisode> = Creator()
    }

    class Creator : Parcelable.Creator<PodcastEpisode> {
        /**
         * Reads must follow writeToParcel's order field for field, or every later value shifts.
         * audioUrl, parentSlug and id are non-null here and throw if the parcel holds null for
         * them.
         */
        override fun createFromParcel(source: Parcel): PodcastEpisode {
            // nullable ints are written as a presence flag followed by the value
            return PodcastEpisode(
                if (source.readInt() == 0) null else source.readInt(),
                source.readString(), source.readString(), source.readString(), source.readString()!!,
                source.readString(), source.readInt(), source.readString(),
                if (source.readInt() == 0) null else source.readInt(),
                source.readString()!!, source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PodcastEpisode?> { return arrayOfNulls(size) }
    }

    /**
     * True only when isPrivateInt is exactly 1. Null, 0 or any other value gives false, and
     * hasVideo below follows the same rule.
     */
    val isPrivate get() = isPrivateInt?.let { it == 1 } ?: false
    val hasVideo get() = hasVideoInt?.let { it == 1 } ?: false
    fun cacheUrl() = getDownloadUrl()
    fun cacheUri(): Uri = Uri.parse(cacheUrl())
    /**
     * Returns id, which JSON may supply as "uniqueId" or which otherwise defaults to a value built
     * from parentSlug and podcastId. It is the preferences key for the download URL.
     */
    fun cachePath() = id

    /**
     * parses the duration in milliseconds
     */
    val durationMillis: Long get() {
        val durationUnits = this.duration?.split(":")?.mapNotNull { entry -> entry.toLongOrNull() }?.asReversed() ?: emptyList()
        // For "1:02:03", the reversed parts are 3, 2, 1, giving 3000 + 120000 + 3600000 = 3723000.
        // A null duration gives 0, and any part beyond hours adds nothing.
        return durationUnits.mapIndexed { i, n ->
            n * when(i) {
                0 -> 1.seconds.inWholeMilliseconds
                1 -> 1.minutes.inWholeMilliseconds
                2 -> 1.hours.inWholeMilliseconds
                else -> 0L
            }
        }.sum()
    }

    /**
     * returns a date with a format of "May 24, 2022"
     */
    val publishedOnPretty get() = this.publishedOn?.split(" ")?.firstOrNull()?.split("-")?.let { "${months[it[1].toInt() - 1]} ${it[2]}, ${it[0]}" }

    val urlToUse get() = audioUrl

    /**
     * commit writes synchronously. Keying by cachePath keeps this in step with getDownloadUrl and
     * removeDownloadUrl.
     */
    fun saveDownloadUrl() { AppPreferences.edit.putString(cachePath(), urlToUse).commit() }
    /**
     * Returns the stored URL, or urlToUse when nothing is saved for this id.
     */
    fun getDownloadUrl(): String = AppPreferences.pref.getString(cachePath(), urlToUse) ?: urlToUse
    fun removeDownloadUrl() { AppPreferences.edit.remove(cachePath()).commit() }

    /**
     * Switches to the IO dispatcher for the lookup by parentSlug and returns the repository
     * result's resultElseNull.
     */
    suspend fun getParent(): PodcastSeries? = withContext(Dispatchers.IO) {
        ApiRepository.getPodcastBySlug(parentSlug).resultElseNull
    }

    /**
     * parses [id] into [PodcastIds]
     */
    fun podcastIds() = PodcastIds.fromUniqueId(id)!!

    /**
     * Zero reports that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int { return 0 }
    /**
     * Each nullable Int is written as 1 followed by its value, or as a lone 0. Inside the if,
     * writeInt(1) runs before the outer writeInt receives the value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeInt(if(isPrivateInt == null) 0 else { dest.writeInt(1); isPrivateInt }); dest.writeString(duration); dest.writeString(publishedOn); dest.writeString(description); dest.writeString(audioUrl); dest.writeString(watchPath); dest.writeInt(podcastId); dest.writeString(title); dest.writeInt(if(hasVideoInt == null) 0 else { dest.writeInt(1); hasVideoInt }); dest.writeString(parentSlug); dest.writeString(id) }
}

/**
 * Month names by index, January at 0, as used in publishedOnPretty.
 */
val months: List<String> = listOf(
    "January", "February", "March", "April", "May", "June",
    "July", "August", "September", "October", "November", "December"
)
