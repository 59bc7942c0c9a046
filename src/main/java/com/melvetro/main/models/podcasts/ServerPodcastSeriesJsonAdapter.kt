/*
 * Converts JSON objects to ServerPodcastSeries and back using Moshi. fromJson matches each key
 * against a fixed name table and decodes its value with the matching delegate adapter. For each
 * parameter that has a default, it clears one bit in a mask when that key is read. The mask then
 * decides between calling the constructor directly and calling the synthetic defaults constructor
 * through reflection, which is cached in constructorRef. toJson writes all eight properties in a
 * fixed key order.
 */
package com.melvetro.main.models.podcasts

import com.melvetro.main.models.ServerPodcastEpisode
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ServerPodcastSeriesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ServerPodcastSeries>() {
  /**
   * The position of each name is the index that selectName returns, so this order must match the
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("is_private", "profile_image",
      "description", "created_at", "cover_image", "title", "slug", "episodes")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "isPrivate")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "profileImage")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "slug")

  private val listOfServerPodcastEpisodeAdapter: JsonAdapter<List<ServerPodcastEpisode>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ServerPodcastEpisode::class.java),
      emptySet(), "episodes")

  /**
   * The field is volatile so a constructor looked up on one thread is seen by others; if two
   * threads race, both simply look it up once.
   */
  @Volatile
  private var constructorRef: Constructor<ServerPodcastSeries>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ServerPodcastSeries").append(')') }

  override fun fromJson(reader: JsonReader): ServerPodcastSeries? {
    var isPrivate: Int? = null
    var profileImage: String? = null
    var description: String? = null
    var createdAt: String? = null
    var coverImage: String? = null
    var title: String? = null
    var slug: String? = null
    var episodes: List<ServerPodcastEpisode>? = null
    // Starts with every bit set. Bits 0 to 5 and bit 7 are cleared as their keys are read. Slug at
    // index 6 never clears a bit because it has no default.
    var mask1 = -1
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
          // If a key appears twice, the later value wins and the mask bit stays cleared.
          mask1 = mask1 and (1.inv())
        }
        1 -> {
          profileImage = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (2.inv())
        }
        2 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (4.inv())
        }
        3 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (8.inv())
        }
        4 -> {
          coverImage = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (16.inv())
        }
        5 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (32.inv())
        }
        6 -> {
          // An explicit JSON null for slug fails at once instead of falling back to a default.
          slug = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("slug", "slug", reader)
            // Non-null value.
        }
        7 -> {
          episodes = listOfServerPodcastEpisodeAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("episodes", "episodes", reader)
            // Non-null value.
          mask1 = mask1 and (128.inv())
        }
      }
    }
    reader.endObject()
    // If all seven defaulted keys were read, only bit 6 and the bits above 7 remain, which gives
    // 0xffffff40. If title is absent, bit 5 stays set, the mask becomes 0xffffff60, and the
    // reflective path is taken.
    if (mask1 == 0xffffff40.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly.


      @Suppress("UNCHECKED_CAST") return ServerPodcastSeries(isPrivate, profileImage, description,
          createdAt, coverImage, title, slug ?:
          throw Util.missingProperty("slug", "slug", reader), episodes as List<ServerPodcastEpisode>)
    }

    // Reflectively invoke the synthetic defaults constructor.
    @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<ServerPodcastSeries> =
        this.constructorRef ?: ServerPodcastSeries::class.java.getDeclaredConstructor(Int::class.javaObjectType,
        String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Each set bit in mask1 tells the synthetic constructor to use the Kotlin default for that
    // parameter, so the null left in the variable is ignored. The trailing null fills the marker
    // parameter.
    return localConstructor.newInstance(isPrivate,
        profileImage,
        description,
        createdAt,
        coverImage,
        title,
        slug ?: throw Util.missingProperty("slug", "slug", reader),
        episodes,
        mask1,
        null)
  }

  override fun toJson(writer: JsonWriter, value_: ServerPodcastSeries?) {
    // A null value is rejected, so callers that need null output must wrap this adapter with
    // nullSafe().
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
    listOfServerPodcastEpisodeAdapter.toJson(writer, value_.episodes)
    writer.endObject()
  }
}
