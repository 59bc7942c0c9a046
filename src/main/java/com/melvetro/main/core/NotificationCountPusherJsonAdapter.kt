/*
 * Converts a NotificationCountPusher to and from a JSON object with two integer fields, count and
 * userId, through Moshi. fromJson matches each name against a fixed options table, parses both
 * known values with one shared non-null Int adapter and skips all other names. toJson writes
 * count, then userId. Both fields are required: an explicit JSON null or an absent key throws
 * instead of falling back to a default.
 */
package com.melvetro.main.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotificationCountPusherJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationCountPusher>() {
    /**
     * selectName returns an index into this table: 0 for count, 1 for userId and -1 for any other
     * name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("count",
        "userId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
        emptySet(), "count")

    override fun toString(): String {
        return StringBuilder(45).apply {
            append("GeneratedJsonAdapter(").append("NotificationCountPusher").append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): NotificationCountPusher {
        var count: Int? = null
        var userId: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count",
                    "count", reader)
                1 -> userId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                    "userId", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked only after the whole object has been read, and a repeated key
        // keeps its last value.
        return NotificationCountPusher(
            count = count ?: throw Util.missingProperty("count", "count", reader),
            userId = userId ?: throw Util.missingProperty("userId", "userId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: NotificationCountPusher?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.name("userId")
        intAdapter.toJson(writer, value_.userId)
        writer.endObject()
    }
}
