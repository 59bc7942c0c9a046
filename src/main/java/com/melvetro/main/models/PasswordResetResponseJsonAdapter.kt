/*
 * Converts JSON objects to PasswordResetResponse values and back with Moshi. To read, it walks the
 * object's names, decodes "success" through a Boolean adapter, skips every other name, and notes
 * in a bit mask whether the field arrived. If it arrived, the plain constructor runs. If not, a
 * constructor that takes the mask is found by reflection, cached and left to supply the default.
 * To write, it emits exactly one "success" field.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class PasswordResetResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PasswordResetResponse>() {
    /**
     * Index 0 of these options is the "success" name that selectName matches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "success")

    /**
     * Filled by the first reflective lookup and reused after that. Volatile makes the cached value
     * visible to other threads, though two concurrent first calls may each do the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PasswordResetResponse>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("PasswordResetResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): PasswordResetResponse {
        var success: Boolean? = false
        // Starts with every bit set, and clearing bit 0 records that "success" was present. For
        // example, {"success":true} ends at 0xfffffffe and takes the direct constructor. {} keeps
        // -1, so the constructor supplies the default false.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for "success" throws here instead of falling back to
                    // the default.
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PasswordResetResponse(
                success = success!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: PasswordResetResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                success,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: PasswordResetResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.endObject()
    }
}
