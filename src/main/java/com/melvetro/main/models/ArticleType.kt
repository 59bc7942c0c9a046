/*
 * Four named article categories plus NONE, in declaration order.
 */
package com.melvetro.main.models

enum class ArticleType {
    FEATURED,
    LATEST,
    OPINION,
    TRENDING,
    NONE
}
