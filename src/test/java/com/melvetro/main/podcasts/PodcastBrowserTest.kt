package com.melvetro.main.podcasts

import android.content.ComponentName
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import com.melvetro.main.BackendTest
import com.melvetro.main.awaitUntil
import com.melvetro.main.logInAs
import com.melvetro.main.media.MusicService
import com.melvetro.main.media.serviceInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class])
class PodcastBrowserTest : BackendTest() {
    @Test
    fun aBrowserClientSearchesAndListsTheEpisodesAndTheServiceEndsWithItsPlayer() {
        logInAs(7)
        val main = openTabs()
        // A browser client, as a car or a watch connects to the player service.
        val app = RuntimeEnvironment.getApplication()
        var connected = false
        val browser = MediaBrowserCompat(app, ComponentName(app, MusicService::class.java), object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() { connected = true }
        }, null)
        browser.connect()
        awaitUntil("the browser client's connection") { connected }

        // No episode list is loaded yet, so the catalog failed: a search is answered as failed.
        var searchFailed = false
        browser.search("Tuesday", null, object : MediaBrowserCompat.SearchCallback() {
            override fun onError(query: String, extras: Bundle?) { searchFailed = true }
        })
        awaitUntil("the failed search") { searchFailed }

        // Once the player loads the series, the root lists its episodes, newest first.
        main.openSeries("the-weekly-show").rows(2).row(0).root.performClick()
        // The root is subscribed only after the session has prepared the episode, so the series is
        // loaded when the children are listed.
        awaitUntil("episode 42 prepared") { sessionState == STATE_PAUSED }
        var children: List<MediaBrowserCompat.MediaItem>? = null
        browser.subscribe("/", object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, items: List<MediaBrowserCompat.MediaItem>) { children = items }
        })
        awaitUntil("the root's children") { children != null }
        // Newest first, unlike the series page, whose first row is 42.
        assertEquals(listOf("Episode 43: Batteries", "Episode 42: Tuesday"), children!!.map { it.description.title.toString() })
        assertTrue(children!!.all { it.isPlayable })

        // The system ends the service: its player's thread ends with it.
        val service = serviceInstance!!
        // Read before onDestroy, while the player is still there to ask.
        val playerThread = service.exoPlayer.playbackLooper.thread
        // Called directly, as the system would when it ends the service.
        service.onDestroy()
        // Bounded at 5 s, so a thread that never ends fails the assertion instead of hanging the
        // test.
        playerThread.join(5_000)
        assertFalse(playerThread.isAlive)
    }
}
