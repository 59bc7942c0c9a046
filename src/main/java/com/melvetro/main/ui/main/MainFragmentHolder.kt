/*
 * Defines the fixed set of main-screen destinations, each pairing a navigation menu id, an icon
 * drawable, a title string and the fragment class to show. Because the class is sealed, only the
 * seven objects declared here exist, so a when over MainFragmentHolder can be exhaustive. The
 * fragment is kept as a KClass limited to BaseFragment subtypes, which leaves creating the
 * instance to the caller.
 */
package com.melvetro.main.ui.main

import com.melvetro.main.R
import com.melvetro.main.core.base.fragments.BaseFragment
import com.melvetro.main.ui.account.AccountFragment
import com.melvetro.main.ui.alerts.NotificationsFragment
import com.melvetro.main.ui.group.GroupFragment
import com.melvetro.main.ui.home.HomeFragment
import com.melvetro.main.ui.podcast.PodcastMainFragment
import com.melvetro.main.ui.social.ForumFragment
import com.melvetro.main.ui.social.SocialFragment

import kotlin.reflect.KClass

sealed class MainFragmentHolder(
    val navId: Int,
    val imageId: Int,
    val titleId: Int,
    val fragment: KClass<out BaseFragment>
) {
    /**
     * This empty companion gives extension functions a MainFragmentHolder.Companion receiver to
     * target.
     */
    companion object

    object HomeFragmentHolder : MainFragmentHolder(
        R.id.nav_home,
        R.drawable.home_alt,
        R.string.title_home,
        HomeFragment::class
    )

    object SocialFragmentHolder : MainFragmentHolder(
        R.id.nav_social,
        R.drawable.comment_alt_smile,
        R.string.title_social,
        SocialFragment::class
    )

    object ForumFragmentHolder : MainFragmentHolder(
        R.id.nav_forum,
        R.drawable.users,
        R.string.title_forum,
        ForumFragment::class
    )

    object PodcastFragmentHolder : MainFragmentHolder(
        R.id.nav_podcasts,
        R.drawable.podcast_bottom,
        R.string.title_podcasts,
        PodcastMainFragment::class
    )

    /**
     * Uses the same users icon as ForumFragmentHolder.
     */
    object GroupFragmentHolder : MainFragmentHolder(
        R.id.nav_groups,
        R.drawable.users,
        R.string.title_groups,
        GroupFragment::class
    )


    object NotificationsFragmentHolder : MainFragmentHolder(
        R.id.nav_alerts,
        R.drawable.bell,
        R.string.title_notifications,
        NotificationsFragment::class
    )

    object MoreAccountFragmentHolder : MainFragmentHolder(
        R.id.nav_more,
        R.drawable.ic_ellipsis,
        R.string.title_more,
        AccountFragment::class
    )
}
