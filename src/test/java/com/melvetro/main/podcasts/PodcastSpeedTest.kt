/*
 * Checks the podcast player's speed button. After logging in and opening a series' first episode,
 * each tap moves both the label and the player's playback speed one step through 1.0x, 1.25x, 1.5x
 * and 2.0x, then back to 1.0x.
 */
package com.melvetro.main.podcasts

import com.melvetro.main.BackendTest
import com.melvetro.main.logInAs
import com.melvetro.main.media.serviceInstance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class])
class PodcastSpeedTest : BackendTest() {
    @Test
    fun speedButtonCyclesThroughTheFourSpeeds() {
        logInAs(7)
        val main = openTabs()
        main.openSeries("the-weekly-show").rows(2).row(0).root.performClick()
        idle()
        val speed = main.player!!.binding!!.speed
        assertEquals("1.0x", speed.text.toString())
        // The last pair checks the wrap from 2.0x back to the start, so the cycle has exactly four
        // steps.
        for ((text, value) in listOf("1.25x" to 1.25f, "1.5x" to 1.5f, "2.0x" to 2f, "1.0x" to 1f)) {
            speed.performClick()
            assertEquals(text, speed.text.toString())
            // The speed is read from the service's player, so the label and the audio engine must
            // agree after every tap.
            assertEquals(value, serviceInstance!!.exoPlayer.playbackParameters.speed)
        }
    }
}
