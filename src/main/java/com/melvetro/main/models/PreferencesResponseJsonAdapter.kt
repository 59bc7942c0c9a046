/*
 * Reads and writes PreferencesResponse as a JSON object with the keys prefs and message. The
 * nested object goes through a PreferencesSuccess adapter and the text through a String adapter,
 * and Moshi supplies both when this adapter is built. Reading puts each field into a nullable
 * local and builds the result only after the object closes.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PreferencesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PreferencesResponse>() {
  /**
   * The position of each name sets the index that selectName returns: 0 for prefs and 1 for
   * message, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("prefs", "message")

  private val preferencesSuccessAdapter: JsonAdapter<PreferencesSuccess> =
      moshi.adapter(PreferencesSuccess::class.java, emptySet(), "prefs")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("PreferencesResponse").append(')')
  }

  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): PreferencesResponse {
    var prefs: PreferencesSuccess? = null
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the last value wins; an explicit JSON null for either key throws
      // instead of being stored.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          prefs = preferencesSuccessAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prefs",
              "prefs", reader)
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message",
              reader)
        }
      }
    }
    reader.endObject()
    // Missing keys are reported only here, after endObject, so the whole object has been read
    // first.
    return PreferencesResponse(
        prefs = prefs ?: throw Util.missingProperty("prefs", "prefs", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PreferencesResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("prefs")
    preferencesSuccessAdapter.toJson(writer, value_.prefs)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
