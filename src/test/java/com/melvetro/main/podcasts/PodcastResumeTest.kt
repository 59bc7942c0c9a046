/*
 * Checks that a playing episode's position is kept and used again. A guest plays episode 51 of
 * the-long-walk, 150 s long, while passSeconds moves time on and awaitUntil polls the top bar and
 * AppPreferences; closing the player and then the bar stops the session. Reopening the list must
 * show the time left and a progress bar matching the kept position, the player must start there,
 * and the seek bar and 30 s jump buttons must move the position.
 */
package com.melvetro.main.podcasts

import android.support.v4.media.session.PlaybackStateCompat.STATE_NONE
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import androidx.core.view.isVisible
import com.melvetro.main.BackendTest
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.timestampToMSS
import com.melvetro.main.models.PodcastIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class])
class PodcastResumeTest : BackendTest() {
    @Test
    fun playingKeepsThePositionAndTheEpisodeResumesThere() {
        AppPreferences.isGuest = true
        val main = openTabs()
        val walk = PodcastIds.fromUniqueId("the-long-walk___51")!!
        // "the-long-walk" episode 51 is 2:30 long.
        val rows = main.openSeries("the-long-walk").rows(1)
        // No position is kept yet, so no time-left label.
        assertFalse(rows.row(0).minLeft.isVisible)
        rows.row(0).root.performClick()
        idle()
        awaitUntil("prepared") { sessionState == STATE_PAUSED }
        main.player!!.binding!!.play.performClick()
        awaitUntil("playing") { sessionState == STATE_PLAYING }

        val bar = main.binding!!
        passSeconds(3)
        awaitUntil("3 s played") { bar.topBarPosition.text == "0:00:03" }
        // At 3 s nothing is stored, since positions under 5,000 ms are not kept.
        assertEquals(0L, AppPreferences.getStartTimePodcastMillis(walk))
        passSeconds(67)
        // Polls until the kept value reaches 70 s.
        awaitUntil("about 70 s kept") { AppPreferences.getStartTimePodcastMillis(walk) >= 70_000L }

        main.player!!.binding!!.audioToolbar.performClick()
        bar.topBarClose.performClick()
        awaitUntil("stopped") { sessionState == STATE_NONE }
        val kept = AppPreferences.getStartTimePodcastMillis(walk)
        // Closing leaves a kept position within two seconds after 70 s.
        assertTrue(kept in 70_000L until 72_000L)

        // The list opened again shows the time left, and the episode starts where it was left.
        val again = main.openSeries("the-long-walk").rows(1).row(0)
        // About 150,000 minus 71,000 ms, roughly 79 s, remains and is shown as "1 min left".
        assertEquals("1 min left", again.minLeft.text.toString())
        // The progress is the kept share of 150,000 ms as a whole percentage: 71,000 ms gives 47.
        assertEquals((kept * 100 / 150_000).toInt(), again.timeProgress.progress)
        again.root.performClick()
        idle()
        awaitUntil("prepared again") { sessionState == STATE_PAUSED }
        awaitUntil("the player where it was left") { main.player!!.binding!!.currentSpotSeekbar.text == timestampToMSS(kept) }
        // The seek bar counts whole seconds: 71,000 ms gives 71.
        assertEquals((kept / 1000).toInt(), main.player!!.binding!!.seekbar.progress)

        // Dragging the seek bar, then jumping 30 s back (not below the start) and forward.
        val player = main.player!!.binding!!
        val drag = shadowOf(player.seekbar).onSeekBarChangeListener
        // The listener gets start, new progress and stop as a drag would give them, and the player
        // must then be at 20 s.
        drag.onStartTrackingTouch(player.seekbar)
        player.seekbar.progress = 20
        drag.onStopTrackingTouch(player.seekbar)
        awaitUntil("the player at 0:20") { player.currentSpotSeekbar.text == "0:00:20" }
        // 20 s minus 30 s would fall below zero, so the back jump stops at 0:00:00.
        player.backJump.performClick()
        awaitUntil("the player at the start") { player.currentSpotSeekbar.text == "0:00:00" }
        player.forwardJump.performClick()
        // From 0:00:00 the forward jump lands at 30 s, shown on both the label and the seek bar.
        awaitUntil("the player at 0:30") { player.currentSpotSeekbar.text == "0:00:30" }
        assertEquals(30, player.seekbar.progress)
    }
}
