package com.melvetro.main.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.util.Date

/**
 * Tries each entry of dateFormats in order and falls back to RFC 3339 when none accepts the value.
 */
class DateAdapter : JsonAdapter<Date>() {

    private val rfc = Rfc3339DateJsonAdapter()

    /**
     * Synchronized because the formats in dateFormats may be shared and not thread-safe.
     */
    @Synchronized
    override fun fromJson(reader: JsonReader): Date? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        val next = reader.nextString()
        for (format in dateFormats) {
            try {
                // A null result from parse moves on to the next format, as a thrown exception
                // does.
                return format.parse(next) ?: continue
            } catch (e: Exception) {
                // Do nothing, try the next format
            }
        }
        // The string has already been consumed from the reader, so parse it directly
        return rfc.fromJsonValue(next)
    }

    @Synchronized
    override fun toJson(writer: JsonWriter, value: Date?) {
        for (format in dateFormats) {
            try {
                // A null date is written as JSON null by the first format tried.
                val next = if (value == null) null else format.format(value)
                writer.value(next)
                return
            } catch (e: Exception) {
                // Do nothing, try the next format
            }
        }
        rfc.toJson(writer, value)
    }
}
