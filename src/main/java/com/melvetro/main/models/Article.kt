/*
 * Builds API addresses for the news site and models one article as Moshi reads it from JSON. The
 * URL helpers add a primaryView query flag to a path on the Android API host. Article maps each
 * snake_case JSON key to a Kotlin property.
 */
package com.melvetro.main.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

const val API_ANDROID = "newsportal.example/api/android/"

fun String.toApiUrl(primaryView: Boolean = true): String =
    "https://$API_ANDROID$this?primaryView=$primaryView"

fun String.asDisrnApiUrl(primaryView: Boolean = true): String? {
    return (this.takeIf { this.lowercase(Locale.getDefault()).contains(API_ANDROID) }
        ?: this.takeIf { this.lowercase(Locale.getDefault()).contains("newsportal.example/news/") }
            ?.replace("newsportal.example/news/", API_ANDROID)
        ?: this.takeIf { this.lowercase(Locale.getDefault()).contains("newsportal.example/opinion/") }
            ?.replace("newsportal.example/opinion/", API_ANDROID))
        ?.plus("?primaryView=$primaryView")
}

@JsonClass(generateAdapter = true)
data class Article(
    @Json(name = "id")
    val id: Int,
    @Json(name = "image_id")
    val imageId: String,
    @Json(name = "is_featured_article")
    val isFeaturedArticle: Boolean,
    @Json(name = "is_latest_article")
    val isLatestArticle: Boolean,
    @Json(name = "is_opinion_article")
    val isOpinionArticle: Boolean,
    @Json(name = "is_trending_article")
    val isTrendingArticle: Boolean,
    // 1 marks a premium article; a response without the field counts as free.
    @Json(name = "is_premium")
    val _isPremium: Int = 0,
    @Json(name = "path")
    val path: String,
    @Json(name = "published_ago")
    val publishedAgo: String,
    @Json(name = "slug")
    val slug: String,
    @Json(name = "title")
    val title: String,
    @Json(name = "commentCount")
    val commentCount: Int
)
