/*
 * Returns a function that builds a new list with the article first, treating a null list as empty.
 */
package com.melvetro.main.network

import com.melvetro.main.models.Article

fun prependArticle(article: Article): (List<Article>?) -> List<Article> = { articles ->
    val list = mutableListOf<Article>()
    list.add(article)
    list.addAll(articles ?: emptyList())

    list
}
