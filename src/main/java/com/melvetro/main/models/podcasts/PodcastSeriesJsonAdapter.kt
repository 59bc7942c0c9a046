/*
 * Reads and writes a PodcastSeries as a JSON object, handing each value to a moshi adapter for
 * nullable Int, nullable String, String or a list of PodcastEpisode. slug and episodes are
 * required; the other six fields take whatever the JSON holds and are null when absent. No
 * default-value mask is kept, so the constructor is always called directly.
 */
package com.melvetro.main.models.podcasts

import com.melvetro.main.models.PodcastEpisode
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PodcastSeriesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PodcastSeries>() {
  private val options: JsonReader.Options = JsonReader.Options.of("is_private", "profile_image",
      "description", "created_at", "cover_image", "title", "slug", "episodes")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "isPrivate")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "profileImage")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "slug")

  private val listOfPodcastEpisodeAdapter: JsonAdapter<List<PodcastEpisode>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PodcastEpisode::class.java),
      emptySet(), "episodes")

  /**
   * The capacity 35 is the exact length of the label built here.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("PodcastSeries").append(')') }

  override fun fromJson(reader: JsonReader): PodcastSeries {
    var isPrivate: Int? = null
    var profileImage: String? = null
    var description: String? = null
    var createdAt: String? = null
    var coverImage: String? = null
    var title: String? = null
    var slug: String? = null
    var episodes: List<PodcastEpisode>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // The branch numbers are positions in options, so a key added there needs its branch at the
      // same index. Any other key is skipped together with its value, and a repeated key keeps its
      // last value.
      when (reader.selectName(options)) {
        0 -> isPrivate = nullableIntAdapter.fromJson(reader)
        1 -> profileImage = nullableStringAdapter.fromJson(reader)
        2 -> description = nullableStringAdapter.fromJson(reader)
        3 -> createdAt = nullableStringAdapter.fromJson(reader)
        4 -> coverImage = nullableStringAdapter.fromJson(reader)
        5 -> title = nullableStringAdapter.fromJson(reader)
        // An explicit null slug or episodes list throws here, while a missing key throws at
        // construction below; an empty list [] is accepted.
        6 -> slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug",
            reader)
        7 -> episodes = listOfPodcastEpisodeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("episodes", "episodes", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"slug":"s","episodes":[]} gives a series with no episodes and every optional
    // field null, while {"slug":"s"} throws for the missing episodes.
    return PodcastSeries(
        isPrivate = isPrivate,
        profileImage = profileImage,
        description = description,
        createdAt = createdAt,
        coverImage = coverImage,
        title = title,
        slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
        episodes = episodes ?: throw Util.missingProperty("episodes", "episodes", reader)
    )
  }

  /**
   * Writes all eight keys in a fixed order. For null optional fields, whether their names appear
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: PodcastSeries?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_private")
    nullableIntAdapter.toJson(writer, value_.isPrivate)
    writer.name("profile_image")
    nullableStringAdapter.toJson(writer, value_.profileImage)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.name("cover_image")
    nullableStringAdapter.toJson(writer, value_.coverImage)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("slug")
    stringAdapter.toJson(writer, value_.slug)
    writer.name("episodes")
    listOfPodcastEpisodeAdapter.toJson(writer, value_.episodes)
    writer.endObject()
  }
}
