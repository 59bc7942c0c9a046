/*
 * Converts a PodcastEpisodesHolder to and from a JSON object whose single key "map" holds episodes
 * keyed by string. The nested map adapter, obtained from moshi, does the per-episode work in both
 * directions.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PodcastEpisodesHolderJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PodcastEpisodesHolder>() {
  private val options: JsonReader.Options = JsonReader.Options.of("map")

  private val mapOfStringPodcastEpisodeAdapter: JsonAdapter<Map<String, PodcastEpisode>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      PodcastEpisode::class.java), emptySet(), "map")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("PodcastEpisodesHolder").append(')') }

  override fun fromJson(reader: JsonReader): PodcastEpisodesHolder {
    var map: Map<String, PodcastEpisode>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, so "map" is branch 0. A repeated "map" key
      // overwrites the earlier value, and an explicit null throws rather than being stored.
      when (reader.selectName(options)) {
        0 -> map = mapOfStringPodcastEpisodeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("map", "map", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching here without a "map" key throws, so an empty object {} is rejected while {"map":{}}
    // yields an empty map.
    return PodcastEpisodesHolder(
        map = map ?: throw Util.missingProperty("map", "map", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PodcastEpisodesHolder?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("map")
    mapOfStringPodcastEpisodeAdapter.toJson(writer, value_.map)
    writer.endObject()
  }
}
