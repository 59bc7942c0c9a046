/*
 * Reads and writes Paragraphs JSON using Moshi, handling the single paragraphs key. fromJson
 * tracks in a one-bit mask whether that key appeared. If it did, the list goes to the primary
 * constructor. Otherwise Kotlin's default-argument constructor supplies emptyList(); that
 * constructor is looked up by reflection once and then cached. toJson always writes the key.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ParagraphsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Paragraphs>() {
    private val options: JsonReader.Options = JsonReader.Options.of("paragraphs")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "paragraphs")

    @Volatile
    private var constructorRef: Constructor<Paragraphs>? = null

    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("Paragraphs").append(')')
        }

    override fun fromJson(reader: JsonReader): Paragraphs {
        var paragraphs: List<String>? = null
        // Bit 0 stands for paragraphs, and it stays set when the key is absent so that the default
        // is requested.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    val value = listOfStringAdapter.fromJson(reader)
                    // An explicit JSON null is an error rather than a fallback to the empty
                    // default.
                    if (value == null) {
                        throw Util.unexpectedNull("paragraphs", "paragraphs", reader)
                    }
                    paragraphs = value
                    mask = mask and (1 shl 0).inv()
                }
            }
        }
        reader.endObject()
        // -1 with bit 0 cleared is 0xFFFFFFFE, meaning the key was read.
        if (mask == 0xfffffffe.toInt()) {
            // The property was present, so the primary constructor can be called directly
            return Paragraphs(
                paragraphs = paragraphs as List<String>
            )
        } else {
            val localConstructorRef = this.constructorRef
            val constructorToUse = localConstructorRef ?: 
                Paragraphs::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
                    // This is reached only with paragraphs null and mask -1, so the constructor
                    // substitutes emptyList().
                    return constructorToUse.newInstance(paragraphs, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Paragraphs?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("paragraphs")
        listOfStringAdapter.toJson(writer, value_.paragraphs)
        writer.endObject()
    }
}
