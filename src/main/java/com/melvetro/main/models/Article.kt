package com.melvetro.main.models

import java.util.Locale

const val API_ANDROID = "newsportal.example/api/android/"

/**
 * Always builds an https URL; the receiver is appended after the API path unchanged.
 */
fun String.toApiUrl(primaryView: Boolean = true): String =
    "https://$API_ANDROID$this?primaryView=$primaryView"

/**
 * Returns null when the string holds none of the three known path forms. Matching is
 * case-insensitive, but replace is case-sensitive, so a mixed-case news or opinion path passes the
 * check yet is left unreplaced.
 */
fun String.asDisrnApiUrl(primaryView: Boolean = true): String? {
    return (this.takeIf { this.lowercase(Locale.getDefault()).contains(API_ANDROID) }
        ?: this.takeIf { this.lowercase(Locale.getDefault()).contains("newsportal.example/news/") }
            ?.replace("newsportal.example/news/", API_ANDROID)
        ?: this.takeIf { this.lowercase(Locale.getDefault()).contains("newsportal.example/opinion/") }
            ?.replace("newsportal.example/opinion/", API_ANDROID))
        ?.plus("?primaryView=$primaryView")
}
