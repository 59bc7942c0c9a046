/*
 * Carries a user's display name, handle, avatar and admin flag for Moshi JSON.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BasicUserInfo(
    val displayName: String,
    val handle: String,
    val avatarImage: String,
    val isAdmin: Boolean
)
