/*
 * Checks that a player whose session cannot prepare its episode stops trying once the player is
 * closed. A guest opens members-only episode 43 directly through ListenPodcastFragment.show. The
 * test counts PlaybackPreparer log lines naming the episode until they repeat, closes the player
 * through its toolbar, and then requires that count to stay the same over a further pause.
 */
package com.melvetro.main.podcasts

import com.melvetro.main.BackendTest
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.models.PodcastIds
import com.melvetro.main.ui.home.ListenPodcastFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class])
class PodcastPlayerCloseTest : BackendTest() {
    @Test
    fun aPlayerThatCannotPrepareItsEpisodeStopsAskingOnceClosed() {
        AppPreferences.isGuest = true
        val main = openTabs()
        // Episode 43 is for members, so a guest's session never has it to prepare.
        ListenPodcastFragment.show(PodcastIds.fromUniqueId("the-weekly-show___43")!!, main.supportFragmentManager,
            ListenPodcastFragment::class.java.canonicalName)
        // The repeated asks show up as log lines, so counting matching entries measures how often
        // the session asked.
        fun asked() = ShadowLog.getLogsForTag("PlaybackPreparer").count { it.msg.contains("the-weekly-show___43") }
        // More than two asks shows the repeating is under way before the close.
        awaitUntil("the player asking for 43") { asked() > 2 }

        main.player!!.binding!!.audioToolbar.performClick()
        // This pause and idle let an ask already under way finish before the baseline is taken;
        // the 300 ms after it gives further asks time to appear.
        Thread.sleep(100)
        idle()
        val closed = asked()
        Thread.sleep(300)
        idle()
        assertEquals(closed, asked())
    }
}
