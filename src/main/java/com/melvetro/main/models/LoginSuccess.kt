package com.melvetro.main.models

import com.melvetro.main.core.AppPreferences
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginSuccess(
    @Json(name = "expires_at")
    val expiresAt: Long,
    @Json(name = "avatar_link")
    val avatarLink: String? = null,
    @Json(name = "id")
    val id: Int,
    @Json(name = "display_name")
    val displayName: String? = null,
    @Json(name = "email")
    val email: String? = null,
    @Json(name = "token")
    val token: String,
    @Json(name = "profile_link")
    val profileLink: String? = null,
    @Json(name = "username")
    val username: String? = null
) {
    /**
     * A session counts as still valid only when the server's expiry is strictly later than the
     * stored expiration date; an equal value counts as expired.
     */
    fun getStillValid(): Boolean = expiresAt > AppPreferences.getSessionExpirationDate()
}
