package com.melvetro.main.downloads

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvetro.main.R
import com.melvetro.main.awaitUntil
import com.melvetro.main.find
import com.melvetro.main.followStartedActivity
import com.melvetro.main.idle
import com.melvetro.main.launchApp
import com.melvetro.main.logInAs
import com.melvetro.main.media.download.DemoDownloadService
import com.melvetro.main.tree
import com.melvetro.main.ui.account.AccountLoggedInFragment
import com.melvetro.main.ui.home.PodcastListFragment
import com.melvetro.main.ui.home.PodcastViewHolder
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.ui.podcast.DownloadsPodcastFragment
import com.melvetro.main.utils.urls.UrlPath
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities

// What the download tests share: the host's parts (a validated network, the download service
// started as Android would start it) and finding the screens and rows the app shows.

internal const val SERIES = "the-weekly-show"

/** The device's network reaches the internet: ExoPlayer's DownloadManager waits for a validated network. */
internal fun giveTheDeviceAValidatedNetwork() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    // The capabilities are attached to the active network, the one the app checks.
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/**
 * Stands in for Android starting DemoDownloadService: every start the app asked for is delivered
 * to one running service, as onStartCommand calls, until the test's process ends.
 */
internal class DownloadServiceHost {
    /**
     * Null until the first start; that start builds and creates the service, and later starts
     * reuse the same instance.
     */
    private var service: ServiceController<DemoDownloadService>? = null
    /**
     * Each delivered start gets a new, increasing id, as Android gives it.
     */
    private var startId = 0
    val actions = mutableListOf<String>()

    fun deliverStarts() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            // Drains every pending start and returns once none is left.
            val intent = shadowOf(app).nextStartedService ?: return
            // Starts of other services are consumed and dropped.
            if (intent.component?.className != DemoDownloadService::class.java.name) continue
            // Keeps the action's last segment: an action ending in ".ADD_DOWNLOAD" is recorded as
            // "ADD_DOWNLOAD". A null action is recorded as "".
            actions += intent.action.orEmpty().substringAfterLast('.')
            startId++
            service = service?.withIntent(intent)?.startCommand(0, startId)
                ?: Robolectric.buildService(DemoDownloadService::class.java, intent).create().startCommand(0, startId)
        }
    }

    /** The process ends: the service goes (the download classes' statics outlive it in this JVM). */
    fun end() {
        // Destroying here keeps a later test from reusing this service.
        service?.destroy()
        service = null
    }

    /** Waits for [done], delivering the service starts meanwhile. */
    fun awaitUntil(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) =
        com.melvetro.main.awaitUntil(what, timeoutMs) { deliverStarts(); done() }
}

/** The main screen of a logged-in user (a private episode needs no more). */
internal fun mainScreenOf(userId: Int): MainActivity {
    logInAs(userId)
    launchApp()
    return followStartedActivity() as MainActivity
}

/** Opens the series' episode list through its link, as a tapped link would, once it shows its episodes. */
internal fun MainActivity.openEpisodeList(slug: String = SERIES): RecyclerView {
    loadUrl(Uri.parse(UrlPath.PODCAST_LIST.urlPath(slug)))
    lateinit var list: RecyclerView
    awaitUntil("the episode list") {
        supportFragmentManager.find(PodcastListFragment::class.java)?.binding?.recyclerview
            ?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }?.also { list = it } != null
    }
    return list
}

/** The row of the list that shows [title]. */
internal fun RecyclerView.row(title: String): PodcastViewHolder {
    // A RecyclerView has no children until it is measured and laid out. Only rows within 1080x1920
    // px are found, and single() throws if none or several match.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return (0 until childCount).map { getChildViewHolder(getChildAt(it)) as PodcastViewHolder }
        .single { it.binding.title.text.toString() == title }
}

/** The drawable resource an image view shows (0 for none). */
internal val ImageView.shownResource: Int get() = drawable?.let { shadowOf(it).createdFromResId } ?: 0

/**
 * A visible progress view means a download is in progress for that row.
 */
internal val PodcastViewHolder.spinning get() = binding.progress.visibility == View.VISIBLE

/** Opens Downloads from its row on the More tab. */
internal fun MainActivity.openDownloads(): DownloadsPodcastFragment {
    binding!!.navView.selectedItemId = R.id.nav_more
    idle()
    val account = supportFragmentManager.find(AccountLoggedInFragment::class.java) ?: error("the More tab shows no account list")
    val rows = account.binding!!.recyclerview
    (0 until rows.childCount).map { rows.getChildAt(it) }
        .single { row -> row.tree().any { (it as? TextView)?.text?.toString() == getString(R.string.title_downloads) } }
        .performClick()
    idle()
    return supportFragmentManager.find(DownloadsPodcastFragment::class.java) ?: error("Downloads is not shown")
}
