package com.melvetro.main.network

import com.melvetro.main.models.Article

/**
 * Article ids are compared via toString, so articleId must use that exact format.
 */
class RemoveFavoriteFilter(private val articleId: String) {
    // Drops the removed article from a cached list; anything that is not a list yields null
    operator fun invoke(o: Any?) = (o as? List<Article>)?.filter { it.id.toString() != articleId }
}
