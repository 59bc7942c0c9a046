/*
 * Converts PodcastEpisode to and from JSON with Moshi, mapping keys such as audio_url to
 * properties. fromJson accepts fields in any order and records in a bitmask which optional fields
 * appeared. It then calls the constructor directly, or calls a reflective one that fills in class
 * defaults when some fields were absent. toJson writes all eleven keys under the same names
 * fromJson reads, so fromJson can read its output.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class PodcastEpisodeJsonAdapter(moshi: Moshi) : JsonAdapter<PodcastEpisode>() {

    /**
     * selectName returns a key's index in this list, so this order must match the numbered
     * branches in fromJson; any other key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("is_private", "duration", "published_on", "description", "audio_url", "watch_path", "id", "title", "has_video", "parentSlug", "uniqueId")

    /**
     * Boxed Int adapter shared by is_private and has_video, whose values may be null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "isPrivateInt")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "duration")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "audioUrl")

    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.java, emptySet(), "podcastId")

    /**
     * Cached after the first reflective lookup so later slow-path reads skip
     * getDeclaredConstructor; volatile so other threads see the stored reference.
     */
    @Volatile private var constructorRef: Constructor<PodcastEpisode>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("PodcastEpisode").append(')')
    }

    override fun fromJson(reader: JsonReader): PodcastEpisode? {
        var isPrivate: Int? = null
        var duration: String? = null
        var publishedOn: String? = null
        var description: String? = null
        var audioUrl: String? = null
        var watchPath: String? = null
        var id: Int? = null
        var title: String? = null
        var hasVideo: Int? = null
        var parentSlug: String? = null
        var uniqueId: String? = null
        // Starts with all bits set, and each optional field that appears clears its own bit, for
        // example bit 0 for is_private and bit 7 for title.
        var mask0 = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    isPrivate = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    duration = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    publishedOn = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    audioUrl = stringAdapter.fromJson(reader)
                    // An explicit null for a required key fails here, while an absent key fails
                    // later as a missing property.
                    if (audioUrl == null) throw Util.unexpectedNull("audioUrl", "audio_url", reader)
                }

                5 -> watchPath = nullableStringAdapter.fromJson(reader)

                6 -> {
                    id = intAdapter.fromJson(reader)
                    if (id == null) throw Util.unexpectedNull("podcastId", "id", reader)
                }

                7 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    hasVideo = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    parentSlug = stringAdapter.fromJson(reader)
                    if (parentSlug == null) throw Util.unexpectedNull("parentSlug", "parentSlug", reader)
                }

                10 -> {
                    uniqueId = stringAdapter.fromJson(reader)
                    if (uniqueId == null) throw Util.unexpectedNull("id", "uniqueId", reader)
                    // The bit is cleared only after the null check, so only a present, non-null
                    // uniqueId counts.
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
            }
        }
        reader.endObject()
        // The target has exactly bits 0, 1, 2, 3, 7, 8 and 10 cleared, so it matches only when all
        // seven optional keys appeared and no default is needed. Bit 10 being cleared also
        // guarantees the cast on uniqueId holds.
        if (mask0 == 0xfffffa70.toInt()) {
            return PodcastEpisode(
                isPrivate,
                duration,
                publishedOn,
                description,
                audioUrl ?: throw Util.missingProperty("audioUrl", "audio_url", reader),
                watchPath,
                id ?: throw Util.missingProperty("podcastId", "id", reader),
                title,
                hasVideo,
                parentSlug ?: throw Util.missingProperty("parentSlug", "parentSlug", reader),
                uniqueId as String
            )
        }

        // The eleven parameter types plus an int mask and the marker type select the constructor
        // that applies defaults.
        val localConstructorRef = this.constructorRef
            ?: PodcastEpisode::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.java,
                String::class.java,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
                .also { this.constructorRef = it }

        // Each bit still set in mask0 makes the constructor use the class default for that
        // parameter; for example, an absent duration keeps bit 1 set. The trailing null fills the
        // marker slot.
        return localConstructorRef.newInstance(
            isPrivate,
            duration,
            publishedOn,
            description,
            audioUrl ?: throw Util.missingProperty("audioUrl", "audio_url", reader),
            watchPath,
            id ?: throw Util.missingProperty("podcastId", "id", reader),
            title,
            hasVideo,
            parentSlug ?: throw Util.missingProperty("parentSlug", "parentSlug", reader),
            uniqueId,
            mask0,
            null
        )
    }

    /**
     * Every key is written even when its value is null; podcastId goes under id and the episode's
     * own id under uniqueId, the same names fromJson maps back.
     */
    override fun toJson(writer: JsonWriter, value_: PodcastEpisode?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_private")
        nullableIntAdapter.toJson(writer, value_.isPrivateInt)
        writer.name("duration")
        nullableStringAdapter.toJson(writer, value_.duration)
        writer.name("published_on")
        nullableStringAdapter.toJson(writer, value_.publishedOn)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("audio_url")
        stringAdapter.toJson(writer, value_.audioUrl)
        writer.name("watch_path")
        nullableStringAdapter.toJson(writer, value_.watchPath)
        writer.name("id")
        intAdapter.toJson(writer, value_.podcastId)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("has_video")
        nullableIntAdapter.toJson(writer, value_.hasVideoInt)
        writer.name("parentSlug")
        stringAdapter.toJson(writer, value_.parentSlug)
        writer.name("uniqueId")
        stringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
