/*
 * Follows one episode download from end to end. A tap on the row's download icon starts it. The
 * DownloadServiceHost delivers the service starts while the test waits. Afterwards the row icon,
 * preferences, download cache and downloads list are checked. The test reorders the list
 * mid-download to show that progress follows the episode, not the row view. The media session,
 * controller and transport controls are replaced by the Host shadows, so playing the downloaded
 * episode shows in the player and session state. Last, the cached bytes are compared with the
 * backend's file.
 */
package com.melvetro.main.downloads

import android.net.Uri
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.view.View
import com.google.android.exoplayer2.upstream.DataSourceUtil
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.melvetro.main.BackendTest
import com.melvetro.main.R
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.find
import com.melvetro.main.idle
import com.melvetro.main.media.download.DownloadHelper
import com.melvetro.main.network.AppResult
import com.melvetro.main.podcasts.HostMediaController
import com.melvetro.main.podcasts.HostMediaSession
import com.melvetro.main.podcasts.HostTransportControls
import com.melvetro.main.podcasts.player
import com.melvetro.main.podcasts.sessionState
import com.melvetro.main.ui.home.PodcastAdapter
import com.melvetro.main.ui.home.PodcastListFragment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class])
class DownloadEpisodeTest : BackendTest() {
    /**
     * One host per test; it keeps the first built service and delivers every later start to it.
     */
    private val service = DownloadServiceHost()

    /**
     * Destroys the service after each test so the next test's host builds its own.
     */
    @After fun endTheService() = service.end()

    @Test
    fun anEpisodeDownloadedFromItsRowIsCachedRecordedAndListed() {
        giveTheDeviceAValidatedNetwork()
        val main = mainScreenOf(7)
        val list = main.openEpisodeList()
        val row = list.row("Episode 42: Tuesday")
        // Not downloaded yet, so the row shows the cloud icon.
        assertEquals(R.drawable.ic_cloud_download_black_24dp, row.binding.download.shownResource)

        row.binding.download.performClick()
        // The spinner shows at once, before the host has delivered any service start.
        assertTrue(row.spinning)
        // The list changes while 42 downloads, so its row shows 43: the download leaves that row
        // alone, and shows on 42's row once the list is back.
        val id = "${SERIES}___42"
        val adapter = list.adapter as PodcastAdapter
        val episodes = (main.supportFragmentManager.find(PodcastListFragment::class.java)!!.viewModel.podcastsState.value as AppResult.Success).data.episodes
        // Reversing the episodes rebinds the same view holder to episode 43, as the assertion
        // below checks.
        adapter.updateAll(episodes.reversed())
        assertSame(row, list.row("Episode 43: Batteries"))
        // The host's awaitUntil is used because the download runs only once the host delivers the
        // INIT and ADD_DOWNLOAD starts inside the wait.
        service.awaitUntil("the download to complete") { AppPreferences.isDownloaded(id) }
        idle()
        assertFalse(row.spinning)
        // The holder now shows 43, which isn't downloaded, so it keeps the cloud icon and no
        // spinner.
        assertEquals(R.drawable.ic_cloud_download_black_24dp, row.binding.download.shownResource)
        adapter.updateAll(episodes)
        // Restoring the order binds the same holder back to 42.
        assertSame(row, list.row("Episode 42: Tuesday"))

        val audio = "${TestBackend.server.origin}/audio/42.mp3"
        // The host records each start's action after its last dot: one INIT, then one
        // ADD_DOWNLOAD.
        assertEquals(listOf("INIT", "ADD_DOWNLOAD"), service.actions)
        // The file was requested once.
        assertEquals(1, TestBackend.server.requests.count { it.path == "/audio/42.mp3" })
        assertEquals(R.drawable.ic_delete_forever_black_24dp, row.binding.download.shownResource)
        assertTrue(AppPreferences.isDownloaded(id))
        // The preference under the download id holds the audio URL, which is also the cache's only
        // key.
        assertEquals(audio, AppPreferences.pref.getString(id, null))
        assertEquals(setOf(audio), DownloadHelper.getDownloadCache().keys)

        val downloads = main.openDownloads()
        // The downloads list fills after it opens, so the test waits for its single item.
        awaitUntil("the downloads list") { downloads.binding!!.recyclerview.adapter?.itemCount == 1 }
        val b = downloads.binding!!
        assertEquals(View.VISIBLE, b.recyclerview.visibility)
        assertEquals(View.GONE, b.none.visibility)
        val listed = b.recyclerview.row("Episode 42: Tuesday").binding
        assertEquals(R.drawable.ic_delete_forever_black_24dp, listed.download.shownResource)

        // A tap plays it from the device: the session prepares it from the cached copy alone.
        listed.root.performClick()
        awaitUntil("the player") { main.player?.binding?.podcastTitle?.text == "Episode 42: Tuesday" }
        awaitUntil("episode 42 prepared") { sessionState == STATE_PAUSED }
        // Still one request, so preparing playback read only the cached copy.
        assertEquals(1, TestBackend.server.requests.count { it.path == "/audio/42.mp3" })
        // The copy is the backend's file, whole.
        val copy = CacheDataSource(DownloadHelper.getDownloadCache(), null).apply { open(DataSpec(Uri.parse(audio))) }
        // Fetches the file straight from the backend and compares it byte for byte with everything
        // the cache returns for that URL.
        assertArrayEquals(URL(audio).readBytes(), DataSourceUtil.readToEnd(copy))
    }
}
