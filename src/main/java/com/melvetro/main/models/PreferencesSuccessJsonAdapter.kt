/*
 * Converts PreferencesSuccess to and from a JSON object with five boolean keys, using one Boolean
 * adapter from Moshi for every field. Reading matches keys by their position in options, stores
 * each value in a nullable local and skips unknown keys. It builds the model only when all five
 * keys were present. Writing emits all five keys in a fixed order.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PreferencesSuccessJsonAdapter(moshi: Moshi) : JsonAdapter<PreferencesSuccess>() {
  /**
   * The position of each name is the index selectName returns, so reply is 0 and follow is 4.
   * Reordering these names means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("reply", "comment", "mention",
      "friend", "follow")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "reply")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("PreferencesSuccess").append(')')
  }

  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): PreferencesSuccess {
    var reply: Boolean? = null
    var comment: Boolean? = null
    var mention: Boolean? = null
    var friend: Boolean? = null
    var follow: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // For the input {"reply":true,"x":1}, reply matches 0 and x returns -1, so both its name and
      // value are skipped. Construction then fails because comment is missing.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          reply = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reply", "reply",
              reader)
        }
        1 -> {
          comment = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comment", "comment",
              reader)
        }
        2 -> {
          mention = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mention",
              "mention", reader)
        }
        3 -> {
          friend = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("friend", "friend",
              reader)
        }
        4 -> {
          follow = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("follow", "follow",
              reader)
        }
      }
    }
    reader.endObject()
    // The elvis checks run in declaration order, so when several keys are absent the earliest one
    // is reported, for example reply before follow.
    return PreferencesSuccess(
        reply = reply ?: throw Util.missingProperty("reply", "reply", reader),
        comment = comment ?: throw Util.missingProperty("comment", "comment", reader),
        mention = mention ?: throw Util.missingProperty("mention", "mention", reader),
        friend = friend ?: throw Util.missingProperty("friend", "friend", reader),
        follow = follow ?: throw Util.missingProperty("follow", "follow", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PreferencesSuccess?): Unit {
    // The parameter is nullable because of JsonAdapter's signature. Callers that need to write
    // null must wrap this adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("reply")
    booleanAdapter.toJson(writer, value_.reply)
    writer.name("comment")
    booleanAdapter.toJson(writer, value_.comment)
    writer.name("mention")
    booleanAdapter.toJson(writer, value_.mention)
    writer.name("friend")
    booleanAdapter.toJson(writer, value_.friend)
    writer.name("follow")
    booleanAdapter.toJson(writer, value_.follow)
    writer.endObject()
  }
}
