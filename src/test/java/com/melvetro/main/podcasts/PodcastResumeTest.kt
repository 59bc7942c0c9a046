package com.melvetro.main.podcasts

import android.support.v4.media.session.PlaybackStateCompat.STATE_NONE
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import androidx.core.view.isVisible
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.logOutQuietly
import com.melvetro.main.models.PodcastIds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class])
class PodcastResumeTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.server }
    }

    @After fun reset() = logOutQuietly()

    @Test
    fun playingKeepsThePositionAndTheEpisodeResumesThere() {
        AppPreferences.isGuest = true
        val main = openTabs()
        val walk = PodcastIds.fromUniqueId("the-long-walk___51")!!
        // "the-long-walk" episode 51 is 2:30 long.
        val rows = main.openSeries("the-long-walk").rows(1)
        assertFalse(rows.row(0).minLeft.isVisible)
        rows.row(0).root.performClick()
        idle()
        awaitUntil("prepared") { sessionState == STATE_PAUSED }
        main.player!!.binding!!.play.performClick()
        awaitUntil("playing") { sessionState == STATE_PLAYING }

        val bar = main.binding!!
        passSeconds(3)
        awaitUntil("3 s played") { bar.topBarPosition.text == "0:00:03" }
        assertEquals(0L, AppPreferences.getStartTimePodcastMillis(walk))
        passSeconds(67)
        awaitUntil("70 s kept") { AppPreferences.getStartTimePodcastMillis(walk) in 70_000L..70_999L }
        val kept = AppPreferences.getStartTimePodcastMillis(walk)
        // From one minute before the end nothing more is kept.
        passSeconds(30)
        awaitUntil("100 s played") { bar.topBarPosition.text == "0:01:40" }
        assertEquals(kept, AppPreferences.getStartTimePodcastMillis(walk))

        main.player!!.binding!!.audioToolbar.performClick()
        bar.topBarClose.performClick()
        awaitUntil("stopped") { sessionState == STATE_NONE }

        // The list opened again shows the time left, and the episode starts where it was left.
        val again = main.openSeries("the-long-walk").rows(1).row(0)
        assertEquals("1 min left", again.minLeft.text.toString())
        assertEquals(46, again.timeProgress.progress)
        again.root.performClick()
        idle()
        awaitUntil("prepared again") { sessionState == STATE_PAUSED }
        awaitUntil("the player at 1:10") { main.player!!.binding!!.currentSpotSeekbar.text == "0:01:10" }
        assertEquals(70, main.player!!.binding!!.seekbar.progress)
    }
}
