/*
 * Maps site URLs to in-app destinations and builds those URLs. Each UrlPath object holds a path
 * pattern, where a "{name}" segment matches any one segment and a "*" segment matches the rest,
 * along with toolbar, webview, parent-tab and navigation settings. createPath builds two kinds of
 * string: concrete URLs, with placeholders filled from added paths, and the pattern form that
 * doesEqual parses and compares by host and path segments. valuesPublic finds every object
 * subclass by reflection and orders them so literal patterns are tried before placeholder and
 * wildcard ones, then appends the two catch-alls. fromUrlString returns the first match, and the
 * Uri.navigate functions pass the Uri to that match's navigation handler.
 */
package com.melvetro.main.utils.urls

import android.app.Activity
import android.net.Uri
import android.webkit.URLUtil
import com.melvetro.main.R
import com.melvetro.main.app_specific.AppFlavor
import com.melvetro.main.core.app
import com.melvetro.main.core.safeParseUri
import com.melvetro.main.core.base.fragments.BaseFragment
import com.melvetro.main.core.base.fragments.EmptyToolbarTitleSearchFragment
import com.melvetro.main.core.base.fragments.ToolbarItems
import com.melvetro.main.models.PodcastIds
import com.melvetro.main.ui.article.ArticleFragment
import com.melvetro.main.ui.home.PodcastListFragment
import com.melvetro.main.ui.main.MainFragmentHolder
import java.util.Locale

/***************************************************************************
 * IF YOU MUST ADD A PATH, ADD IT TO valuesPUBLIC
 */
sealed class UrlPath(
    override val subPath: String? = null,
    override val host: String? = HOST, //change this if changing base domain
    override val subDomain: String? = null,
    override val webviewInfo: WebviewInfo = WebviewInfo(),
    override val fragmentInfo: FragmentInfo = FragmentInfo(),
    override val preferredParent: MainFragmentHolder = MainFragmentHolder.HomeFragmentHolder,
    override val urlPathNavigation: UrlPathNavigation = EmptyToolbarTitleSearchFragment::class.urlPathNavigation()
) : BaseUrlPath {

    /***************************************************************************/
    //whether the url matches this path
    fun doesEqual(url: String?): Boolean {
        if (url == null) return false
        return try {
            val thisUrlPath = createPath(subDomain = subDomain, host = host, path = subPath, forMatching = true)

            if (thisUrlPath == url) true
            else {
                // From here on only the host and path segments are compared. The scheme and query
                // are ignored, so neither the appView parameter in the pattern nor any query on
                // the incoming URL affects the result.
                val urlUri = Uri.parse(url)
                val thisUrlPathUri = Uri.parse(thisUrlPath)

                //"*" always matches
                if (thisUrlPathUri.host == "*") true

                //host must be the same
                else if (urlUri.host == thisUrlPathUri.host) {
                    //sub path must be the same
                    val urlPathSegments = urlUri.pathSegments
                    val thisUrlPathSegments = thisUrlPathUri.pathSegments

                    // The returns inside forEachIndexed leave doesEqual itself, because
                    // forEachIndexed is inline. After the loop, a pattern "news/categories"
                    // against a URL "news/categories/x" passes every segment, but the counts
                    // differ (2 against 3), so the result is false.
                    thisUrlPathSegments.forEachIndexed { index, thisPathSegment ->
                        //a * after this path segment always passes check if at any point
                        if (thisPathSegment == "*") return true

                        // A URL shorter than the pattern fails, e.g. "news" against
                        // "news/categories".
                        val urlPathSegment = urlPathSegments.getOrNull(index) ?: return false
                        // A "{...}" pattern segment accepts any value; a literal segment must
                        // match exactly, case included.
                        if (!thisPathSegment.startsWith("{") && urlPathSegment != thisPathSegment) return false
                    }

                    //if everything is the same up to the length of the segments of this section then it is good if the segment counts are the same
                    //if not then we have more stuff than this section does so we should fail
                    urlPathSegments.size == thisUrlPathSegments.size
                } else false
            }
        } catch (e: Exception) {
            // Anything thrown while building or parsing counts as no match, so one bad URL does
            // not stop the scan in fromUrlString.
            false
        }
    }

    /***************************************************************************/
    interface SimpleUrlPath : BaseUrlPath {
        /**
         * Uses this path's own handler on its plain URL rather than re-resolving through
         * fromUrlString. Returns false when the URL can't be parsed or the fragment has no
         * activity.
         */
        fun navigate(fragment: BaseFragment): Boolean {
            return urlPathNavigation.navigateUrlPath(
                safeParseUri(urlPath()) ?: return false,
                fragment.activity ?: return false,
                fragment.fragmentChildManagerInner
            )
        }

        fun urlPath(): String {
            return createPath(subDomain, host, subPath)
        }
    }

    /***************************************************************************/
    object PROFILE : UrlPath("user/{profileId}") {
        fun urlPath(profileId: String): String {
            return createPath(subDomain, host, subPath, listOf(profileId))
        }

        override val title: (Uri?) -> String? = {
            "Profile"
        }
    }

    object SOCIAL : UrlPath(
        "social",
        fragmentInfo = FragmentInfo(
            showToolbar = true,
            toolbarItems = emptySet()
        ),
        webviewInfo = WebviewInfo(
            reloadWithScrollAround = false
        ),
        preferredParent = MainFragmentHolder.SocialFragmentHolder
    ) {
        override val title: (Uri?) -> String? = {
            app.getString(R.string.title_social)
        }

        fun urlPath(): String {
            return createPath(subDomain, host, subPath, queryParams = mapOf("appVersion" to "2.2.1"))
        }
    }

    object HEADLINES : UrlPath(
        "headlines",
        fragmentInfo = FragmentInfo(
            showToolbar = true,
            toolbarItems = setOf(ToolbarItems.REFRESH)
        ),
        webviewInfo = WebviewInfo(
            reloadWithScrollAround = false
        ),
        preferredParent = MainFragmentHolder.ForumFragmentHolder
    ) {
        override val title: (Uri?) -> String? = {
            app.getString(R.string.title_forum)
        }

        fun urlPath(): String {
            // Same shape as SOCIAL.urlPath, with "headlines" as the path.
            return createPath(subDomain, host, subPath, queryParams = mapOf("appVersion" to "2.2.1"))
        }
    }

    /**
     * The trailing "*" lets any deeper path under a social item id match, and "social/{id}" alone
     * as well: doesEqual passes at the "*" before it looks for a URL segment there.
     */
    object SOCIAL_ITEM : UrlPath(
        "social/{id}/*",
        fragmentInfo = FragmentInfo(
            showToolbar = true,
            toolbarItems = emptySet()
        ),
        preferredParent = MainFragmentHolder.SocialFragmentHolder
    ), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            app.getString(R.string.title_social)
        }
    }

    object GROUPS : UrlPath(
        "groups",
        fragmentInfo = FragmentInfo(
            showToolbar = true,
            toolbarItems = emptySet()
        ),
        preferredParent = MainFragmentHolder.GroupFragmentHolder
    ), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            app.getString(R.string.title_groups)
        }
    }

    /**
     * Like SOCIAL_ITEM, a bare "groups/{id}" URL matches too, as does any deeper path.
     */
    object GROUP : UrlPath(
        "groups/{group-id}/*",
        fragmentInfo = FragmentInfo(
            showToolbar = true,
            toolbarItems = emptySet()
        ),
        preferredParent = MainFragmentHolder.GroupFragmentHolder
    ) {
        override val title: (Uri?) -> String? = {
            app.getString(R.string.title_groups)
        }

        fun urlPath(): String {
            return createPath(subDomain, host, subPath, queryParams = mapOf("appVersion" to "2.2.1"))
        }
    }

    /**
     * The toolbar shows for every flavor except the one whose fileShortName equals the literal
     * below.
     */
    object PODCASTS : UrlPath(
        "podcasts",
        fragmentInfo = FragmentInfo(
            showToolbar = AppFlavor.fileShortName != "BabylonBee"
        )
    ), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            "Podcasts"
        }
    }

    /**
     * Segment 1 of a matched URL is the {slug}, e.g. "my-show" in
     * ".../podcasts/my-show/showEpisodes". PodcastIds.fromUniqueId must return non-null for it, or
     * the !! throws.
     */
    object PODCAST_LIST : UrlPath(
        "podcasts/{slug}/showEpisodes",
        fragmentInfo = FragmentInfo(),
        urlPathNavigation = UrlPathNavigation.CUSTOM { uri, _ ->
            PodcastListFragment.newInstance(PodcastIds.fromUniqueId(uri.pathSegments?.get(1))!!)
        }
    ) {
        override val title: (Uri?) -> String? = {
            "Podcast List"
        }

        fun urlPath(slug: String): String {
            return createPath(subDomain, host, subPath, listOf(slug))
        }
    }

    object TERMS : UrlPath("terms"), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            "Terms"
        }
    }

    object PRIVACY : UrlPath("privacy"), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            "Privacy"
        }
    }

    object FORGOTPASSWORD : UrlPath("password/reset"), SimpleUrlPath

    object COMMUNITY_GUIDELINES : UrlPath("guidelines"), SimpleUrlPath

    object CALIFORNIA : UrlPath("california-privacy"), SimpleUrlPath

    object CONTACT : UrlPath("contact"), SimpleUrlPath

    /**
     * With no sub path, only a URL on shop.babylonbee.com with no path segments matches. It opens
     * through CHROME_TAB instead of the default fragment navigation.
     */
    object SHOP : UrlPath(subDomain = "shop", urlPathNavigation = UrlPathNavigation.CHROME_TAB), SimpleUrlPath

    object BADGES : UrlPath("dashboard/badges"), SimpleUrlPath

    object INVITE : UrlPath("dashboard/invite"), SimpleUrlPath

    object FRIENDS : UrlPath(
        "dashboard/friends",
        preferredParent = MainFragmentHolder.SocialFragmentHolder
    ), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            "Friends"
        }
    }

    object PINS : UrlPath("dashboard/bookmarks/Post", fragmentInfo = FragmentInfo(showToolbar = true)), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            "Saved Posts"
        }
    }

    object SAVED_HEADLINES : UrlPath("dashboard/bookmarks/Headline", fragmentInfo = FragmentInfo(showToolbar = true)), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            "Saved Headlines"
        }
    }

    /**
     * The wildcard puts this after the literal PINS and SAVED_HEADLINES in valuesPublic, so
     * ".../dashboard/bookmarks/Post" resolves to PINS and only other kinds reach here.
     */
    object SAVED_BOOKMARKS : UrlPath("dashboard/bookmarks/*", fragmentInfo = FragmentInfo(showToolbar = true)) {
        /**
         * Segment 2 names the bookmark kind, so ".../dashboard/bookmarks/Video" gives "Saved
         * Video". The bare ".../dashboard/bookmarks" is also matched by the "*" and gives "Saved
         * Bookmarks".
         */
        override val title: (Uri?) -> String? = { uri ->
            "Saved ${uri?.pathSegments?.let { if (2 <= it.lastIndex) it[2] else "Bookmarks" }}"
        }

        fun urlPath(bookmark: String): String {
            return createPath(subDomain, host, subPath, listOf(bookmark), mapOf("appVersion" to "2.2.1"))
        }
    }

    object FOLLOWING : UrlPath("dashboard/follows", fragmentInfo = FragmentInfo(showToolbar = true), preferredParent = MainFragmentHolder.SocialFragmentHolder), SimpleUrlPath
    object POSTS : UrlPath("dashboard/activity/posts", fragmentInfo = FragmentInfo(showToolbar = true), preferredParent = MainFragmentHolder.SocialFragmentHolder), SimpleUrlPath

    object MY_ACTIVITY : UrlPath("dashboard/activity", fragmentInfo = FragmentInfo(showToolbar = true), preferredParent = MainFragmentHolder.SocialFragmentHolder), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            "Activity"
        }
    }

    object QUICK_LINKS : UrlPath("dashboard/quick-links", webviewInfo = WebviewInfo(false)), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            "Quick Links"
        }
    }

    object FAVORITES : UrlPath("dashboard/favorites", fragmentInfo = FragmentInfo(showToolbar = true)), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            app.getString(R.string.saved_articles)
        }
    }

    object SETTINGS : UrlPath("dashboard/settings", webviewInfo = WebviewInfo(false)), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            "Settings"
        }
    }

    object NOTIFICATIONS : UrlPath(
        "dashboard/notifications/*",
        preferredParent = MainFragmentHolder.NotificationsFragmentHolder,
        fragmentInfo = FragmentInfo(
            showToolbar = true,
            toolbarItems = setOf(ToolbarItems.REFRESH)
        )
    ), SimpleUrlPath {
        override val title: (Uri?) -> String? = {
            app.getString(R.string.title_notifications)
        }
    }

    /***************************************************************************/
    object CATEGORY : UrlPath("news/categories/{category}") {
        /**
         * Falls back to the categories string when the uri is null or has no segment 2. A URL like
         * ".../news/categories/animals" also fits ARTICLE's pattern, but this path has no wildcard
         * and is tried first.
         */
        override val title: (Uri?) -> String? = { uri ->
            uri?.pathSegments?.let { pathSegments ->                                //get string
                pathSegments.getOrNull(2)                                           //get category
                    ?.split("-")                                                    //turn "animals-and-plants" into ["animals", "and", "plants"]
                    ?.map { it.capitalize(Locale.ROOT) }                            //turn ["animals", "and", "plants"] into ["Animals", "And", "Plants"]
                    ?.joinToString(" ")                                             //turns ["Animals", "And", "Plants"] into "Animals And Plants"
            } ?: app.getString(R.string.categories)
        }

        fun urlPath(category: String): String {
            return createPath(subDomain, host, subPath, listOf(category))
        }
    }

    object ALL_CATEGORIES : UrlPath("news/categories"), SimpleUrlPath {
        override val title: (Uri?) -> String? = { uri ->
            uri?.let {
                // A missing or blank sort falls through to the categories string.
                it.getQueryParameter("sort")?.takeIf { it.isNotBlank() }                             //make sure not blank then continue
                    ?.split("-")                                                                    //turn "animals-and-plants" into ["animals", "and", "plants"]
                    ?.map { it.capitalize(Locale.ROOT) }                                            //turn ["animals", "and", "plants"] into ["Animals", "And", "Plants"]
                    ?.joinToString(" ")                                                             //turns ["Animals", "And", "Plants"] into "Animals And Plants"
            } ?: app.getString(R.string.categories)
        }

        fun urlPath(sort: String): String {
            // sort goes in after appView without encoding, so "a-z" gives
            // ".../news/categories?appView=android&sort=a-z".
            return createPath(subDomain, host, subPath, queryParams = mapOf("sort" to sort))
        }
    }

    object ARTICLE : UrlPath(
        "news/{articleId}/*",
        preferredParent = MainFragmentHolder.HomeFragmentHolder,
        urlPathNavigation = ArticleFragment::class.urlPathNavigation()
    ) {
        fun urlPath(articleId: String): String {
            return createPath(subDomain, host, subPath, listOf(articleId))
        }
    }

    object ARTICLES_LIST : UrlPath("news", preferredParent = MainFragmentHolder.HomeFragmentHolder), SimpleUrlPath {
        /**
         * Unlike ALL_CATEGORIES there is no fallback: the title is null when the uri is null or
         * has no non-blank sort.
         */
        override val title: (Uri?) -> String? = { uri ->
            uri?.let {
                it.getQueryParameter("sort")?.takeIf { it.isNotBlank() }                             //make sure not blank then continue
                    ?.split("-")                                                                    //turn "breaking-news" into ["breaking", "news"]
                    ?.map { it.capitalize(Locale.ROOT) }                                            //turn ["breaking", "news"] into ["Breaking", "News"]
                    ?.joinToString(" ")                                                             //turns ["Breaking", "News"] into "Breaking News"
            }
        }

        fun urlPath(sort: String?): String {
            return createPath(subDomain, host, subPath, queryParams = buildMap {
                // A null or blank sort leaves the map empty, giving just
                // ".../news?appView=android".
                if (!sort.isNullOrBlank()) {
                    put("sort", sort)
                }
            })
        }
    }

    /***************************************************************************/
    object APP_SEARCH : UrlPath("app-search", webviewInfo = WebviewInfo(false)) {
        /**
         * Each title is sent as the "default" query value, e.g. USERS gives
         * ".../app-search?appView=android&default=Users".
         */
        enum class SearchParam(val title: String) {
            ARTICLES("Articles"),
            USERS("Users"),
            GROUPS("Groups")
        }
        fun urlPath(param: SearchParam): String {
            return createPath(subDomain, host, subPath, queryParams = mapOf("default" to param.title))
        }
    }

    /**
     * With no sub path, this matches only the bare host with no path segments. Its toolbar items
     * come from the flavor settings.
     */
    object HOME : UrlPath(
        preferredParent = MainFragmentHolder.HomeFragmentHolder,
        fragmentInfo = FragmentInfo(
            toolbarImage = R.drawable.long_logo,
            toolbarItems = AppFlavor.UrlPathSettings.HOME.toolbarItems
        )
    ), SimpleUrlPath

    /***************************************************************************/
    object ADMIN_STATS : UrlPath("admin/stats"), SimpleUrlPath
    object ADMIN_FLAGGED_CONTENT : UrlPath("admin/flaggedContent"), SimpleUrlPath
    object ADMIN_AUTHORS : UrlPath("admin/authors"), SimpleUrlPath
    object ADMIN_USERS : UrlPath("admin/all/users"), SimpleUrlPath
    object ADMIN_BILLING : UrlPath("admin/billing"), SimpleUrlPath

    /***************************************************************************/
    object GENERIC : UrlPath("*")

    /**
     * The "*" host makes doesEqual return true before any host or path check, so any URL that
     * reaches this last entry matches it and opens through CHROME_TAB.
     */
    object OUTSIDE_DOMAIN : UrlPath(host = "*", urlPathNavigation = UrlPathNavigation.CHROME_TAB) {

    }
    /***************************************************************************/
    /*
    * valuesPublic MUST BE IN ORDER OF HIGHEST PRIORITY TO LOWEST
     */
    companion object {
        const val HOST = "babylonbee.com"

        fun cleanUrl(url: String): String {
            return if (URLUtil.isValidUrl(url)) {
                url
            } else {
                createPath(null, HOST, if (url.startsWith("/")) url.drop(1) else url)
            }
        }

        fun fromUrlString(url: String?): UrlPath? {
            url ?: return null

            // The first match wins, so the order of values decides which object a URL resolves to.
            return values.firstOrNull { it.doesEqual(url) }
        }

        /**
         * Yields null when safeParseUri gives null; otherwise returns the result of the top-level
         * navigate(Uri, BaseFragment).
         */
        fun navigate(url: String?, fragment: BaseFragment) = safeParseUri(url)?.let { navigate(it, fragment) }

        val values get() = valuesPublic
    }
}

private const val HTTPS = "https://"
private const val HOST = "babylonbee.com"
/**
 * Added as the first query parameter of every URL that createPath builds.
 */
private const val APP_VIEW = "appView=android"

internal val valuesPublic : List<UrlPath> by lazy {
    // Only object subclasses have an objectInstance; any other subclass gives null and is dropped.
    UrlPath::class.sealedSubclasses.mapNotNull { it.objectInstance }.filter {
        it !is UrlPath.GENERIC && it !is UrlPath.OUTSIDE_DOMAIN
    }.sortedBy {
        // A null subPath gives a null key, which sorts first; otherwise "news" (0 slashes) comes
        // before "news/categories" (1 slash).
        it.subPath?.count { it == '/' }
    }.sortedBy {
        // indexOf gives -1 when there is no "{", so such paths come first, and "user/{profileId}"
        // (5) comes before "news/categories/{category}" (16).
        it.subPath?.indexOf("{")
    }.sortedBy {
        // Paths with a wildcard go last; the later the wildcard, the earlier the path
        (it.subPath?.indexOf("*") ?: -1).let { if (it < 0) it else (Int.MAX_VALUE - it) }
    } + UrlPath.GENERIC + UrlPath.OUTSIDE_DOMAIN
}

/**
 * True only when a path matches and its handler returns true. It re-resolves by URL, so the first
 * matching path in values handles it.
 */
fun Uri.navigate(
        activity: Activity,
        inner : BaseFragment.FragmentChildManagerInner
) = UrlPath.fromUrlString(this.toString())?.urlPathNavigation?.navigateUrlPath?.invoke(this, activity, inner) == true

fun Uri.navigate(
        fragment : BaseFragment
) : Boolean {
    // Both the activity and the child manager must be present; otherwise it returns false without
    // navigating.
    val activity = fragment.activity ?: return false
    val inner = fragment.fragmentChildManagerInner ?: return false
    return navigate(activity, inner)
}

/**
 * Without this name, the function would clash on the JVM with the Uri.navigate(BaseFragment)
 * extension above, which also compiles to a static navigate(Uri, BaseFragment).
 */
@JvmName("navigateUri")
fun navigate(uri: Uri, fragment: BaseFragment) = uri.navigate(fragment)

private fun createPath(
        subDomain: String?,
        host: String?,
        path: String?,
        addedPaths: List<String> = listOf(),
        queryParams: Map<String, Any?> = mapOf(),
        forMatching: Boolean = false
) : String {
    var url = if (subDomain.isNullOrBlank()) {
        HTTPS
    } else {
        "$HTTPS$subDomain."
    } + host

    if (!path.isNullOrBlank()) {
        val parts = path.split("/")
        // index starts at -1 because the loop pre-increments it.
        var index = -1
        var pathIndex = 0
        while (++index < parts.size) {
            val part = parts[index]
            when {
                part.startsWith("*") -> {
                    // A wildcard segment takes up all remaining added paths
                    index--
                    when {
                        // Matching mode keeps "*" as the final segment and ignores anything after
                        // it.
                        forMatching -> {
                            url += "/*"
                            break
                        }
                        // Leaves the loop once the added paths run out, so segments after "*" are
                        // never written.
                        pathIndex >= addedPaths.size -> break
                        else -> url += "/${addedPaths[pathIndex++]}"
                    }
                }
                // Literal segments, and every segment in matching mode, are copied as they are.
                // Otherwise a "{...}" segment takes the next added path, which must exist or the
                // index throws.
                forMatching || !part.startsWith("{") -> url += "/$part"
                else -> url += "/${addedPaths[pathIndex++]}"
            }
        }
    }

    // A "?" already in the url, e.g. from a cleanUrl path like "news?sort=x", makes appView join
    // with "&".
    url = if (url.contains("?")) {
        "$url&$APP_VIEW"
    } else {
        "$url?$APP_VIEW"
    }
    // Values go in through string templates without encoding, so a null value becomes "null".
    queryParams.forEach {
        url += "&${it.key}=${it.value}"
    }
    return url
}
