/*
 * Converts between JSON and BasicUserInfoResponse with Moshi. The key success is required and may
 * not be null, while body may be missing or null and is then stored as null. Parsing of body is
 * handed to the adapter Moshi supplies for BasicUserInfo, so an error inside body propagates out
 * of fromJson. Unknown keys are skipped, and toJson always writes both names.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BasicUserInfoResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BasicUserInfoResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "body")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  /**
   * Typed nullable, so whatever this returns, null included, is stored as body without a check.
   */
  private val nullableBasicUserInfoAdapter: JsonAdapter<BasicUserInfo?> =
      moshi.adapter(BasicUserInfo::class.java, emptySet(), "body")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("BasicUserInfoResponse").append(')') }

  override fun fromJson(reader: JsonReader): BasicUserInfoResponse {
    var success: Boolean? = null
    var body: BasicUserInfo? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for success throws here rather than being treated as missing.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("success", "success", reader)
        1 -> body = nullableBasicUserInfoAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only success is checked, so an object such as {"success":false} yields a response with a
    // null body.
    return BasicUserInfoResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        body = body
    )
  }

  override fun toJson(writer: JsonWriter, value_: BasicUserInfoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("body")
    nullableBasicUserInfoAdapter.toJson(writer, value_.body)
    writer.endObject()
  }
}
