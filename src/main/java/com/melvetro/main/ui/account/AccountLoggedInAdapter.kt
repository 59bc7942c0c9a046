/*
 * Builds the account menu's rows once, when the adapter is created, and shows them all through one
 * row layout. Each row pairs an icon and a title with an action that runs with an
 * AccountLoggedInFragment as receiver. The row's click lambda hands the row itself to onClick, and
 * the view holder binds each row by its position.
 */
package com.melvetro.main.ui.account

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvetro.main.R
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.databinding.ItemAccountRowBinding
import com.melvetro.main.ui.podcast.DownloadsPodcastFragment
import com.melvetro.main.ui.settings.SettingsFragment
import com.melvetro.main.utils.urls.UrlPath

/**
 * The account menu: the app's own screens first, then the account and site pages; the admin pages
 * only for an admin. A tapped row is handed to onClick, which runs its handleClicked.
 */
internal class AccountLoggedInAdapter(
    private val onClick: (AllViewItem) -> Unit
) : RecyclerView.Adapter<AccountLoggedInViewHolder>() {

    /**
     * Within the click lambda, this is the row itself, which is what onClick receives; the label
     * selects the adapter's onClick.
     */
    private fun row(imageId: Int, titleRes: Int, handleClicked: AccountLoggedInFragment.() -> Unit) =
        AllViewItem(imageId, titleRes, { this@AccountLoggedInAdapter.onClick(this) }, handleClicked)

    /**
     * Built once from AppPreferences.userInfo at construction: an ordinary account gets 15 rows
     * and an admin 20, and a change of role shows only in a newly created adapter. The downloads
     * row's safe calls skip its whole chain while fragmentChildManagerInner is null, so that row
     * then does nothing.
     */
    private val items: List<AllViewItem> = listOf(
        row(R.drawable.ic_settings, R.string.title_settings, defaultFragmentOpener(SettingsFragment::class)),
        row(R.drawable.ic_cloud_download_black_24dp, R.string.title_downloads) {
            // In the tab, as pages open: its rows play through the main screen's player.
            fragmentChildManagerInner?.add(DownloadsPodcastFragment())?.addToBackStack(null)?.commit()
        },
        row(R.drawable.ic_account, R.string.my_activity, defaultUrlOpener(UrlPath.MY_ACTIVITY)),
        row(R.drawable.ic_outline_add_comment_24_black, R.string.my_posts, defaultUrlOpener(UrlPath.POSTS)),
        row(R.drawable.users, R.string.following, defaultUrlOpener(UrlPath.FOLLOWING)),
        row(R.drawable.users, R.string.friends, defaultUrlOpener(UrlPath.FRIENDS)),
        row(R.drawable.ic_invite, R.string.invite_friends, defaultUrlOpener(UrlPath.INVITE)),
        row(R.drawable.ic_badge, R.string.badges, defaultUrlOpener(UrlPath.BADGES)),
        row(R.drawable.ic_favorites, R.string.saved_posts, defaultUrlOpener(UrlPath.PINS)),
        row(R.drawable.ic_favorites, R.string.saved_headlines, defaultUrlOpener(UrlPath.SAVED_HEADLINES)),
        row(R.drawable.ic_link, R.string.quick_links, defaultUrlOpener(UrlPath.QUICK_LINKS)),
        row(R.drawable.ic_settings, R.string.account_settings, defaultUrlOpener(UrlPath.SETTINGS)),
        row(R.drawable.ic_shop, R.string.shop, defaultUrlOpener(UrlPath.SHOP)),
        row(R.drawable.ic_contact, R.string.contact_us, defaultUrlOpener(UrlPath.CONTACT)),
        row(R.drawable.ic_privacy, R.string.california_privacy, defaultUrlOpener(UrlPath.CALIFORNIA))
    ) + if (AppPreferences.userInfo?.isAdmin == true) listOf(
        row(R.drawable.ic_admin, R.string.admin_stats, defaultUrlOpener(UrlPath.ADMIN_STATS)),
        row(R.drawable.ic_admin, R.string.admin_flagged_content, defaultUrlOpener(UrlPath.ADMIN_FLAGGED_CONTENT)),
        row(R.drawable.ic_admin, R.string.admin_authors, defaultUrlOpener(UrlPath.ADMIN_AUTHORS)),
        row(R.drawable.ic_admin, R.string.admin_users, defaultUrlOpener(UrlPath.ADMIN_USERS)),
        row(R.drawable.ic_admin, R.string.admin_billing, defaultUrlOpener(UrlPath.ADMIN_BILLING))
    ) else listOf()

    /**
     * Every row uses the same layout, so viewType is ignored. The binding is inflated with
     * attachToRoot false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AccountLoggedInViewHolder(ItemAccountRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * position runs from 0 to getItemCount() - 1, so it indexes items directly.
     */
    override fun onBindViewHolder(holder: AccountLoggedInViewHolder, position: Int) =
        holder.bind(items[position])

    /**
     * This count stays fixed for the adapter's life, since items never changes.
     */
    override fun getItemCount() = items.size
}
