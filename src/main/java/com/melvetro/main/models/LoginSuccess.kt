package com.melvetro.main.models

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
     * A session counts as still valid only while the server's expiry (epoch seconds) is strictly
     * later than now; an equal value counts as expired.
     */
    val stillValid: Boolean get() = expiresAt > System.currentTimeMillis() / 1000
}
