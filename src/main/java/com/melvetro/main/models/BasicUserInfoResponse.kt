/*
 * Response wrapper holding a success flag and an optional BasicUserInfo.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BasicUserInfoResponse(
        val success: Boolean,
        val body: BasicUserInfo?
)
