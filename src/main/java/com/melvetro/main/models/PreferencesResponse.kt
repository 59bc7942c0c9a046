/*
 * Moshi model for a JSON object with a required prefs object and message string.
 */
package com.melvetro.main.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreferencesResponse(
    @Json(name = "prefs")
    val prefs: PreferencesSuccess,
    @Json(name = "message")
    val message: String
)
