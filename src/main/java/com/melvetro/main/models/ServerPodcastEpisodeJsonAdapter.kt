/*
 * Reads and writes a ServerPodcastEpisode as a JSON object with snake_case keys, passing each
 * value to a nullable Int, nullable String or plain Int adapter from moshi. While reading, mask0
 * records which of the six parameters with default values appeared. When all six did, the
 * constructor is called directly; otherwise the defaults constructor is found by reflection once
 * and reused. Writing emits all nine keys in a fixed order.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ServerPodcastEpisodeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ServerPodcastEpisode>() {
  private val options: JsonReader.Options = JsonReader.Options.of("is_private", "duration",
      "published_on", "description", "audio_url", "watch_path", "id", "title", "has_video")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "isPrivateInt")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "duration")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "podcastId")

  @Volatile
  private var constructorRef: Constructor<ServerPodcastEpisode>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ServerPodcastEpisode").append(')') }

  override fun fromJson(reader: JsonReader): ServerPodcastEpisode {
    var isPrivateInt: Int? = null
    var duration: String? = null
    var publishedOn: String? = null
    var description: String? = null
    var audioUrl: String? = null
    var watchPath: String? = null
    var podcastId: Int? = null
    var title: String? = null
    var hasVideoInt: Int? = null
    // Starts with every bit set, and each read of a field with a default clears its bit:
    // is_private bit 0, duration 1, published_on 2, description 3, title 7 and has_video 8. A bit
    // still set later means "use the default". A key present with a null value still clears its
    // bit, so null is passed instead of the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          isPrivateInt = nullableIntAdapter.fromJson(reader)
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
        // audio_url and watch_path (bits 4 and 5) and id (bit 6) have no default, so they touch no
        // mask bit; absent URL fields stay null.
        4 -> audioUrl = nullableStringAdapter.fromJson(reader)
        5 -> watchPath = nullableStringAdapter.fromJson(reader)
        // An explicit null id throws here; a missing id throws further down, in both constructor
        // branches.
        6 -> podcastId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("podcastId",
            "id", reader)
        7 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          hasVideoInt = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe70 is the starting mask with exactly bits 0–3, 7 and 8 cleared. For example, a body
    // without "duration" leaves bit 1 set, giving 0xfffffe72, so the reflective path runs and the
    // class default fills duration.
    if (mask0 == 0xfffffe70.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ServerPodcastEpisode(
          isPrivateInt = isPrivateInt,
          duration = duration,
          publishedOn = publishedOn,
          description = description,
          audioUrl = audioUrl,
          watchPath = watchPath,
          podcastId = podcastId ?: throw Util.missingProperty("podcastId", "id", reader),
          title = title,
          hasVideoInt = hasVideoInt
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ServerPodcastEpisode> = this.constructorRef ?:
          ServerPodcastEpisode::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, String::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The argument order matches the parameter types looked up above: the nine values, then
      // mask0, then a null marker.
      return localConstructor.newInstance(
          isPrivateInt,
          duration,
          publishedOn,
          description,
          audioUrl,
          watchPath,
          podcastId ?: throw Util.missingProperty("podcastId", "id", reader),
          title,
          hasVideoInt,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * A null value throws at once, before anything is written.
   */
  override fun toJson(writer: JsonWriter, value_: ServerPodcastEpisode?) {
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
    nullableStringAdapter.toJson(writer, value_.audioUrl)
    writer.name("watch_path")
    nullableStringAdapter.toJson(writer, value_.watchPath)
    writer.name("id")
    intAdapter.toJson(writer, value_.podcastId)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("has_video")
    nullableIntAdapter.toJson(writer, value_.hasVideoInt)
    writer.endObject()
  }
}
