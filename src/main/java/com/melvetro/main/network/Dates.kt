package com.melvetro.main.network

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Formats the server sends dates in, tried in order by DateAdapter; dates are written in the first.
 * Values in any other form, such as "2022-05-24T10:00:00Z", fall through to RFC 3339.
 */
val dateFormats: List<DateFormat> = listOf(
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
)
