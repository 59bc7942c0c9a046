/*
 * Converts between a JSON object and BasicUserInfo with Moshi, requiring four keys. fromJson
 * matches each name against the options table, stores each value in a nullable local and skips
 * unknown keys. It builds the object only after the closing brace, throwing if a key was absent or
 * held JSON null. toJson writes all four fields in a fixed order and rejects a null value.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BasicUserInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BasicUserInfo>() {
  /**
   * selectName returns a name's index in this list, so the when branches 0 to 3 in fromJson must
   * follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("displayName", "handle",
      "avatarImage", "isAdmin")

  /**
   * One String adapter serves displayName, handle and avatarImage.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "displayName")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isAdmin")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("BasicUserInfo").append(')') }

  override fun fromJson(reader: JsonReader): BasicUserInfo {
    var displayName: String? = null
    var handle: String? = null
    var avatarImage: String? = null
    var isAdmin: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws here at once, so a null local after the loop can only mean the key
        // never appeared.
        0 -> displayName = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("displayName", "displayName", reader)
        1 -> handle = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("handle", "handle", reader)
        2 -> avatarImage = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("avatarImage", "avatarImage", reader)
        3 -> isAdmin = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("isAdmin", "isAdmin", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue after skipName consumes the unknown value, so the next loop pass starts at
          // the following name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are reported only here, after the whole object has been consumed.
    return BasicUserInfo(
        displayName = displayName ?: throw Util.missingProperty("displayName", "displayName",
            reader),
        handle = handle ?: throw Util.missingProperty("handle", "handle", reader),
        avatarImage = avatarImage ?: throw Util.missingProperty("avatarImage", "avatarImage",
            reader),
        isAdmin = isAdmin ?: throw Util.missingProperty("isAdmin", "isAdmin", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BasicUserInfo?) {
    // Null input is refused rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("handle")
    stringAdapter.toJson(writer, value_.handle)
    writer.name("avatarImage")
    stringAdapter.toJson(writer, value_.avatarImage)
    writer.name("isAdmin")
    booleanAdapter.toJson(writer, value_.isAdmin)
    writer.endObject()
  }
}
