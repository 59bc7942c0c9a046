/*
 * Pairs a notification count with a user id as a Moshi JSON payload.
 */
package com.melvetro.main.core

import com.squareup.moshi.JsonClass

/**
 * Moshi code generation builds this class's JSON adapter at compile time.
 */
@JsonClass(generateAdapter = true)
class NotificationCountPusher(
    val count: Int,
    val userId: Int
)
