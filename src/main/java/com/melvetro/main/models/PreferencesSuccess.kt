/*
 * Moshi model of five required boolean flags, read from JSON keys with the same names.
 */
package com.melvetro.main.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreferencesSuccess(
    @Json(name = "reply")
    val reply: Boolean,
    @Json(name = "comment")
    val comment: Boolean,
    @Json(name = "mention")
    val mention: Boolean,
    @Json(name = "friend")
    val friend: Boolean,
    @Json(name = "follow")
    val follow: Boolean
)
