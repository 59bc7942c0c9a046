/*
 * Converts between JSON and LoginResponse with Moshi. Only success is required; message may be
 * null or absent. body is parsed from a peeked copy, so any error inside it turns body into null
 * instead of failing the whole response. toJson writes through the error and loginSuccess getters,
 * not the raw fields, so what it emits depends on success.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "body")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableLoginSuccessAdapter: JsonAdapter<LoginSuccess?> =
      moshi.adapter(LoginSuccess::class.java, emptySet(), "body")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LoginResponse").append(')') }

  override fun fromJson(reader: JsonReader): LoginResponse {
    var success: Boolean? = null
    var message: String? = null
    var body: LoginSuccess? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> message = nullableStringAdapter.fromJson(reader)
        // peekJson parses a copy, so the main reader stays at the start of the value even if
        // parsing throws, and any exception, such as a body of the wrong shape, leaves body null.
        2 -> {
          try {
            body = nullableLoginSuccessAdapter.fromJson(reader.peekJson())
          } catch (e: Exception) {
            body = null
          }
          // The body was read from a copy, so the whole value is skipped here and the reader is
          // left at the next name.
          reader.skipValue()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // message and body are kept as read, and the getters on LoginResponse decide which is visible.
    return LoginResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        message = message,
        body = body
    )
  }

  override fun toJson(writer: JsonWriter, value: LoginResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("message")
    // With success false and no message this writes "Unable to Login"; with success true it writes
    // null even if a message was read, and body below is written only when success is true.
    nullableStringAdapter.toJson(writer, value.error)
    writer.name("body")
    nullableLoginSuccessAdapter.toJson(writer, value.loginSuccess)
    writer.endObject()
  }
}
