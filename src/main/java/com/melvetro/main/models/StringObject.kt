/*
 * Wraps one JSON "body" string, empty by default, as a Serializable.
 */
package com.melvetro.main.models

import com.squareup.moshi.Json
import java.io.Serializable

data class StringObject(
    @field:Json(name="body") val body: String = ""
) : Serializable
