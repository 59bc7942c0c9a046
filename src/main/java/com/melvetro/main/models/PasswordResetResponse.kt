/*
 * Models the reply to a password reset request, whose success flag defaults to false.
 */
package com.melvetro.main.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class PasswordResetResponse(@Json(name = "success") val success: Boolean = false): Serializable
