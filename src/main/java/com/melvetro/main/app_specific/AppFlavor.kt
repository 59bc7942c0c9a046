/*
 * Holds the settings for this build flavor: flavor id, content paths, push notification names and
 * the main fragment holders. DROP_DOWN builds a popup menu from the DropDownItems entries whose
 * canShow returns true. When an item is clicked, its URL string is parsed into a UrlPath and
 * navigated to through the hosting fragment's child manager. UrlPathSettings.HOME lists DROP_DOWN
 * as its only toolbar item.
 */
package com.melvetro.main.app_specific

import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import com.melvetro.main.R
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.ProductFlavor
import com.melvetro.main.core.base.BaseViewModel
import com.melvetro.main.core.base.fragments.ToolbarItems
import com.melvetro.main.core.base.fragments.ToolbarTitleItemsFragment
import com.melvetro.main.databinding.ToolbarItemBinding
import com.melvetro.main.ui.main.MainFragmentHolder
import com.melvetro.main.ui.util.activity
import com.melvetro.main.utils.urls.UrlPath

@Suppress("KotlinConstantConditions", "SimpleRedundantLet", "vulnerabilities", "PrivatePropertyName")
object AppFlavor {
	val productFlavor = ProductFlavor.BEE
	val fileShortName = "DailyQuill"
	const val articlePath = "news"
	const val categoryPath = "news/categories"
	const val postName = "Headlines"
	const val pusherInstance = "YOUR_PUSHER_INSTANCE_ID"
	/**
	 * Built once, on first access, and keeps the holders in the order listed.
	 */
	val fragmentHolders: List<MainFragmentHolder> by lazy {
		listOf(
			MainFragmentHolder.HomeFragmentHolder,
			MainFragmentHolder.ForumFragmentHolder,
			MainFragmentHolder.PodcastFragmentHolder,
			MainFragmentHolder.NotificationsFragmentHolder,
			MainFragmentHolder.MoreAccountFragmentHolder
		)
	}
	
	object PushNotifications {
		const val breakingNews = "bee-breaking-news"
		const val userIdSuffix = "-bee"
		/**
		 * The template is resolved at compile time, so this reads
		 * "private-user-notifications-bee".
		 */
		const val notificationChannel = "private-user-notifications$userIdSuffix"
	}
	
	object UrlPathSettings {
		object HOME {
			val toolbarItems = setOf(DROP_DOWN)
		}
	}
	
	object DROP_DOWN : ToolbarItems {
		override fun <T : BaseViewModel> bind(expose: ToolbarTitleItemsFragment.Expose<T>, binding: ToolbarItemBinding) {
			binding.root.apply {
				setImageResource(R.drawable.ic_round_filter_list_24)
				imageTintList = ContextCompat.getColorStateList(context, R.color.selected_color)
				setOnClickListener {
					// A new menu is built on every click, so PREMIUM's login check is run again
					// each time the button is pressed.
					val menu = PopupMenu(context, this)
					// Item ids are the enum ordinals so the click handler can look the item up again
					DropDownItems.values().filter { it.canShow() }.forEach { dropDownItem ->
						menu.menu.add(Menu.NONE, dropDownItem.ordinal, Menu.NONE, context.getString(dropDownItem.title))
					}
					menu.setOnMenuItemClickListener { menuItem: MenuItem ->
						val urlString = DropDownItems.values()[menuItem.itemId].urlPath()
						// If the string does not parse to a UrlPath, the listener returns false
						// and no navigation happens.
						UrlPath.fromUrlString(urlString)?.let {
							it.urlPathNavigation.navigateUrlPath(Uri.parse(urlString), activity!!, expose.fragment.fragmentChildManagerInner)
							true
						} ?: false
					}
					menu.show()
				}
			}
		}
		
		/**
		 * canShow defaults to always true, and only PREMIUM overrides it. Menu ids come from
		 * ordinals and are looked up again through values(), so reordering entries changes the ids
		 * but keeps them consistent.
		 */
		@Suppress("unused")
		enum class DropDownItems(
			val title: Int,
			val urlPath: () -> String,
			val canShow: () -> Boolean = { true }
		) {
			LATEST(R.string.latest, { UrlPath.ARTICLES_LIST.urlPath("") }),
			BUZZING(R.string.buzzing, { UrlPath.ARTICLES_LIST.urlPath("buzzing") }),
			GREATEST_HITS(R.string.greatest_hits, { UrlPath.ARTICLES_LIST.urlPath("greatest-hits") }),
			PREMIUM(R.string.premium, { UrlPath.ARTICLES_LIST.urlPath("premium") }, { AppPreferences.isLoggedIn }),
			FAVORITES(R.string.favorites, { UrlPath.FAVORITES.urlPath() }),
			ALL_CATEGORIES(R.string.all_categories, { UrlPath.ALL_CATEGORIES.urlPath() }),
			
		}
	}
}
