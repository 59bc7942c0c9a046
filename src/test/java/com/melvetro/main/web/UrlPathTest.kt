/*
 * Checks UrlPath.fromUrlString by mapping sample URLs to the route each should get. A placeholder
 * takes one path segment, a wildcard takes the rest, and specific paths win over both. Unmatched
 * URLs on the host fall to GENERIC, while other hosts go to OUTSIDE_DOMAIN.
 */
package com.melvetro.main.web

import com.melvetro.main.BackendTest
import com.melvetro.main.utils.urls.UrlPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a link finds its screen: UrlPath.fromUrlString over the paths in priority order. */
@RunWith(RobolectricTestRunner::class)
class UrlPathTest : BackendTest() {
    private val site = "https://${UrlPath.HOST}"

    /**
     * Compares whole maps, so a failure shows every URL that routed wrongly at once.
     */
    private fun assertRoutes(routes: Map<String?, UrlPath?>) =
        assertEquals(routes, routes.mapValues { UrlPath.fromUrlString(it.key) })

    @Test
    fun placeholdersTakeOneSegmentAndWildcardsTheRest() {
        // Null maps to null, and http is accepted for the site's host. /user/42/edit has one
        // segment too many for PROFILE's placeholder, so it falls to GENERIC.
        assertRoutes(mapOf(
            site to UrlPath.HOME,
            "$site/" to UrlPath.HOME,
            "$site/user/42" to UrlPath.PROFILE,
            "$site/user/42/edit" to UrlPath.GENERIC,
            "$site/podcasts/the-weekly-show/showEpisodes?x=1" to UrlPath.PODCAST_LIST,
            "$site/news/some-article" to UrlPath.ARTICLE,
            "$site/news/some-article/comments" to UrlPath.ARTICLE,
            "$site/groups/7" to UrlPath.GROUP,
            "$site/dashboard/notifications" to UrlPath.NOTIFICATIONS,
            "http://${UrlPath.HOST}/terms" to UrlPath.TERMS,
            "https://example.org/terms" to UrlPath.OUTSIDE_DOMAIN,
            null to null,
        ))
        // A null URL matches no route, not even the outside-domain fallback.
        assertFalse(UrlPath.OUTSIDE_DOMAIN.doesEqual(null))
    }

    @Test
    fun specificPathsWinOverPlaceholdersAndWildcardsAndTheFallbacksComeLast() {
        // The shop subdomain's root routes to SHOP, while /cart under it goes to OUTSIDE_DOMAIN.
        assertRoutes(mapOf(
            "$site/news?sort=buzzing" to UrlPath.ARTICLES_LIST,
            "$site/news/categories" to UrlPath.ALL_CATEGORIES,
            "$site/news/categories/world-news" to UrlPath.CATEGORY,
            "$site/dashboard/bookmarks/Post" to UrlPath.PINS,
            "$site/dashboard/bookmarks/Headline" to UrlPath.SAVED_HEADLINES,
            "$site/dashboard/bookmarks/Article" to UrlPath.SAVED_BOOKMARKS,
            "$site/dashboard/activity/posts" to UrlPath.POSTS,
            "https://shop.${UrlPath.HOST}" to UrlPath.SHOP,
            "https://shop.${UrlPath.HOST}/cart" to UrlPath.OUTSIDE_DOMAIN,
            "$site/no/such/page" to UrlPath.GENERIC,
        ))
        // The two fallbacks must stay last in values, after every specific route has had its
        // chance to match.
        assertEquals(listOf(UrlPath.GENERIC, UrlPath.OUTSIDE_DOMAIN), UrlPath.values.takeLast(2))
    }
}
