/*
 * Converts PodcastResult to and from JSON, reading only the "data" key and skipping all others.
 * fromJson records in a bitmask whether "data" appeared. If it did, fromJson calls the primary
 * constructor; if not, it reflectively calls the synthetic default-arguments constructor, cached
 * in a volatile field, so the Kotlin default emptyList applies.
 */
package com.melvetro.main.models.podcasts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * explicit adapter pertaining to `[PodcastResult]`
 */
class PodcastResultJsonAdapter(moshi: Moshi) : JsonAdapter<PodcastResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val listOfServerPodcastSeriesAdapter: JsonAdapter<List<ServerPodcastSeries>>

    /**
     * Volatile makes a constructor found by one thread visible to other threads; a race only
     * repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PodcastResult>? = null

    init {
        this.listOfServerPodcastSeriesAdapter = moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ServerPodcastSeries::class.java
            ),
            emptySet(),
            "data"
        )

    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PodcastResult)"
    }

    override fun fromJson(reader: JsonReader): PodcastResult {
        reader.beginObject()
        // Starts with all bits set; clearing bit 0 when "data" is read gives -2.
        var mask0 = -1
        var data: List<ServerPodcastSeries>? = null
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for an unknown key.
            when (reader.selectName(options)) {
                0 -> {
                    data = listOfServerPodcastSeriesAdapter.fromJson(reader)
                    if (data == null) {
                        // An explicit JSON null for "data" throws instead of falling back to the
                        // default.
                        throw Util.unexpectedNull("data_", "data", reader)
                    } else {
                        mask0 = mask0 and 1.inv()
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return if (mask0 == -2) {
            PodcastResult(
                data!!
            )
        } else {
            // "data" was absent, so let the synthetic constructor apply the default value
            val localConstructor: Constructor<PodcastResult> = this.constructorRef
                ?: PodcastResult::class.java.getDeclaredConstructor(
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Here mask0 is still -1, which tells the synthetic constructor to use the default for
            // the null data argument.
            localConstructor.newInstance(data, mask0, null)
        }
    }


    override fun toJson(writer: JsonWriter, value_: PodcastResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfServerPodcastSeriesAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
