package com.melvetro.main.podcasts

import android.os.Looper
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.melvetro.main.R
import com.melvetro.main.app_specific.AppFlavor
import com.melvetro.main.awaitUntil
import com.melvetro.main.databinding.ItemPodcastBinding
import com.melvetro.main.followStartedActivity
import com.melvetro.main.launchApp
import com.melvetro.main.media.MediaSessionConnection
import com.melvetro.main.ui.home.ListenPodcastFragment
import com.melvetro.main.ui.home.PodcastListFragment
import com.melvetro.main.ui.home.PodcastViewHolder
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.ui.main.MainFragmentHolder
import com.melvetro.main.utils.urls.UrlPath
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app through its launch screen onto the tabs (a login or guest choice must be stored). */
internal fun openTabs(): MainActivity {
    launchApp()
    return followStartedActivity() as MainActivity
}

/** Podcasts tab, then a tap on the series link in its page, as the WebView hands it to its client. */
internal fun MainActivity.openSeries(slug: String): PodcastListFragment {
    binding!!.navView.selectedItemId = R.id.nav_podcasts
    idle()
    // The tab's fragment sits at its holder's index in AppFlavor.fragmentHolders, so that list's
    // order decides which page this is.
    val tab = myPager!!.fragments[AppFlavor.fragmentHolders.indexOf(MainFragmentHolder.PodcastFragmentHolder)]
    val page = tab.requireView().findViewById<WebView>(R.id.webview)
    // Goes through the WebView client's override, the path a real tap takes, instead of loading
    // the URL into the WebView.
    shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://${UrlPath.HOST}/podcasts/$slug/showEpisodes")
    idle()
    // The series list is the page pushed last onto the tab's child fragments.
    return tab.childFragmentManager.fragments.last() as PodcastListFragment
}

/** The list's rows once [count] have arrived, laid out so each has its view. */
internal fun PodcastListFragment.rows(count: Int): RecyclerView {
    val list = requireView().findViewById<RecyclerView>(R.id.recyclerview)
    awaitUntil("$count episode rows") { list.adapter?.itemCount == count }
    // Measured and laid out by hand because an unattached RecyclerView binds no holders and
    // findViewHolderForAdapterPosition returns null. 4000 px of height leaves room for the rows
    // asked for.
    list.measure(0, 0)
    list.layout(0, 0, 1080, 4000)
    return list
}

/**
 * Fails when the row has no view holder, for example when rows() was not called first.
 */
internal fun RecyclerView.row(position: Int): ItemPodcastBinding =
    (findViewHolderForAdapterPosition(position) as PodcastViewHolder).binding

internal val MainActivity.player: ListenPodcastFragment?
    get() = supportFragmentManager.findFragmentByTag(ListenPodcastFragment::class.java.canonicalName) as ListenPodcastFragment?

internal val sessionState: Int get() = MediaSessionConnection.playbackState.value.state

/**
 * Runs the main looper's tasks that are due now. Delayed ones wait for passSeconds.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets [seconds] pass on the device clock the player and the session read. */
internal fun passSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
