/*
 * Converts login-response JSON to and from LoginSuccess using Moshi. fromJson matches each key to
 * its position in the options table and passes the value to an adapter for its type. It records in
 * a bit mask which optional properties appeared, and checks the three required ones for a JSON
 * null while reading and for absence at the end. When all optional keys appeared it calls the
 * primary constructor; otherwise it calls Kotlin's default-argument constructor, which it looks up
 * by reflection once and then caches. toJson writes all eight properties in a fixed order.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginSuccessJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginSuccess>() {
    /**
     * Key order matters: selectName returns an index into this list, and that index must match the
     * branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("expires_at", "avatar_link", "id",
            "display_name", "email", "token", "profile_link", "username")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
            "expiresAt")

    /**
     * One adapter is shared by all five optional string properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "avatarLink")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")

    /**
     * Non-null adapter for token; the explicit check in fromJson catches a JSON null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")

    @Volatile
    private var constructorRef: Constructor<LoginSuccess>? = null

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("LoginSuccess").append(')')
        }

    override fun fromJson(reader: JsonReader): LoginSuccess {
        var expiresAt: Long? = null
        var avatarLink: String? = null
        var id: Int? = null
        var displayName: String? = null
        var email: String? = null
        var token: String? = null
        var profileLink: String? = null
        var username: String? = null
        // All bits start set, and each optional key that is found clears the bit at its
        // constructor parameter position. Bits 0, 2 and 5 are never cleared because those
        // properties have no default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values instead of failing the
                    // read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    val value = longAdapter.fromJson(reader)
                    // A JSON null for a required property fails at once, before the rest of the
                    // object is read.
                    if (value == null) {
                        throw Util.unexpectedNull("expiresAt", "expires_at", reader)
                    }
                    expiresAt = value
                }
                1 -> {
                    avatarLink = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null also clears the bit, so the null is passed through
                    // rather than defaulted; here both give null.
                    mask = mask and (1 shl 1).inv()
                }
                2 -> {
                    val value = intAdapter.fromJson(reader)
                    if (value == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    id = value
                }
                3 -> {
                    displayName = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 3).inv()
                }
                4 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 4).inv()
                }
                5 -> {
                    val value = stringAdapter.fromJson(reader)
                    if (value == null) {
                        throw Util.unexpectedNull("token", "token", reader)
                    }
                    token = value
                }
                6 -> {
                    profileLink = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 6).inv()
                }
                7 -> {
                    username = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 7).inv()
                }
            }
        }
        reader.endObject()
        // Clearing bits 1, 3, 4, 6 and 7 from -1 leaves 0xFFFFFF25, which is ~0xDA, so this branch
        // runs only when all five optional keys appeared.
        if (mask == 0xffffff25.toInt()) {
            // Every optional property was present, so the primary constructor can be called directly
            return LoginSuccess(
                expiresAt = expiresAt ?: throw Util.missingProperty("expiresAt", "expires_at", reader),
                avatarLink = avatarLink,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                displayName = displayName,
                email = email,
                token = token ?: throw Util.missingProperty("token", "token", reader),
                profileLink = profileLink,
                username = username
            )
        } else {
            val localConstructorRef = this.constructorRef
            // The signature is the eight properties, then the Int mask and the marker, which
            // matches Kotlin's default-argument constructor for LoginSuccess.
            val constructorToUse = localConstructorRef ?: 
                LoginSuccess::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
                    // A set bit selects the default for that parameter. For example, if only email
                    // was missing, bit 4 stays set and email becomes null. Required fields are
                    // still checked for absence first.
                    return constructorToUse.newInstance(expiresAt ?: throw Util.missingProperty("expiresAt",
                    "expires_at", reader), avatarLink,
            id ?: throw Util.missingProperty("id", "id", reader), displayName, email,
                    token ?: throw Util.missingProperty("token", "token", reader), profileLink, username,
                    mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LoginSuccess?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every property is written, including the optional ones, in the same order as the options
        // list.
        writer.beginObject()
        writer.name("expires_at")
        longAdapter.toJson(writer, value_.expiresAt)
        writer.name("avatar_link")
        nullableStringAdapter.toJson(writer, value_.avatarLink)
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("display_name")
        nullableStringAdapter.toJson(writer, value_.displayName)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("profile_link")
        nullableStringAdapter.toJson(writer, value_.profileLink)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value_.username)
        writer.endObject()
    }
}
