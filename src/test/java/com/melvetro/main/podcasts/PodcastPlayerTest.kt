/*
 * Follows one logged-in user through the podcast player. A row tap stores a listen and prepares
 * the episode through the media session, and the top bar mirrors the loaded episode. Playback then
 * answers the play button, the noisy-audio broadcast and the bar's button, skipping moves between
 * episodes, a second episode asks before replacing the first, and the bar's close stops the
 * session. Waits poll sessionState and MediaSessionConnection.nowPlaying, while audioRequests
 * counts the backend's audio fetches to show an episode's file was requested.
 */
package com.melvetro.main.podcasts

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_ID
import android.support.v4.media.session.PlaybackStateCompat.STATE_NONE
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.view.isVisible
import com.melvetro.main.BackendTest
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.logInAs
import com.melvetro.main.media.MediaSessionConnection
import com.melvetro.main.requestsTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class])
class PodcastPlayerTest : BackendTest() {
    /**
     * Media id of the loaded item, in slug___number form.
     */
    private val nowPlayingId get() = MediaSessionConnection.nowPlaying.value.getString(METADATA_KEY_MEDIA_ID)

    /**
     * Counts every fetch of that episode's audio so far, so only a comparison with a saved count
     * shows new fetches.
     */
    private fun audioRequests(id: Int) = TestBackend.server.requests.count { it.path == "/audio/$id.mp3" }

    @Test
    fun aRowTapPlaysTheEpisodeAndTheBarFollowsIt() {
        logInAs(7)
        val main = openTabs()
        val rows = main.openSeries("the-weekly-show").rows(2)

        // The tap stores the listen and opens the player, which has the session prepare episode 42
        // from the backend (its audio there lasts 1 s).
        rows.row(0).root.performClick()
        idle()
        val player = main.player!!
        assertEquals("Episode 42: Tuesday", player.binding!!.podcastTitle.text.toString())
        // PAUSED, not PLAYING: preparing loads the episode without starting it.
        awaitUntil("episode 42 prepared") { sessionState == STATE_PAUSED }
        assertTrue(audioRequests(42) > 0)
        awaitUntil("the listen") { requestsTo("storePodcastPlay/the-weekly-show/42").isNotEmpty() }
        // single(): one listen is stored for the tap, with isAndroid set to "true".
        assertEquals("true", requestsTo("storePodcastPlay/the-weekly-show/42").single().query["isAndroid"])

        val bar = main.binding!!
        awaitUntil("the bar") { bar.topBarBottomSheet.isVisible && bar.topBarTitle.text == "Episode 42: Tuesday" }
        assertEquals("All about the renamed day.", bar.topBarSubtitle.text.toString())
        // The 1 s audio is shown as 0:00:01.
        assertEquals("0:00:01", bar.topBarDuration.text.toString())

        player.binding!!.play.performClick()
        awaitUntil("playing") { sessionState == STATE_PLAYING }
        // The media notification is looked up by the id 45881 it is posted with.
        val notification = shadowOf(main.getSystemService(NotificationManager::class.java)).getNotification(45881)
        assertEquals("Episode 42: Tuesday", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())

        // Headphones pulled out: the system's broadcast pauses playback; the bar's button plays on.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        awaitUntil("paused") { sessionState == STATE_PAUSED }
        assertTrue(bar.topBarBottomSheet.isVisible)
        bar.topBarMediaButton.performClick()
        awaitUntil("playing again") { sessionState == STATE_PLAYING }

        // The series plays newest first, so 43 comes before 42.
        assertFalse(player.binding!!.skipNext.isEnabled)
        // Newest first puts 43 before 42, so from 42 skipPrev moves to 43, and skipNext is
        // disabled since 42 is last.
        player.binding!!.skipPrev.performClick()
        // The media id changes here; the player's title is awaited on its own below.
        awaitUntil("episode 43 loaded") { nowPlayingId == "the-weekly-show___43" }
        assertTrue(audioRequests(43) > 0)
        awaitUntil("43's title") { player.binding!!.podcastTitle.text == "Episode 43: Batteries" }

        // The player is closed; a tap on the bar opens it again for the episode that is loaded.
        player.binding!!.audioToolbar.performClick()
        idle()
        bar.topBarBottomSheet.performClick()
        idle()
        // The reopened player is for 43, the loaded episode, not for 42 at the top of the list.
        assertEquals("the-weekly-show___43", main.player!!.podcastIds!!.uniqueId)
        main.player!!.binding!!.audioToolbar.performClick()
        idle()

        // Another episode while 43 is loaded: the app asks first; "Yes" stops 43 and prepares 42.
        val requested = audioRequests(42)
        rows.row(0).root.performClick()
        idle()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Another podcast is already playing.  Would you like to play this podcast instead?",
            ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUntil("episode 42 prepared again") { sessionState == STATE_PAUSED && nowPlayingId == "the-weekly-show___42" }
        // Strictly more fetches than before the tap, so 42's audio was requested again.
        assertTrue(audioRequests(42) > requested)
        assertEquals("Episode 42: Tuesday", main.player!!.binding!!.podcastTitle.text.toString())
        main.player!!.binding!!.audioToolbar.performClick()
        idle()

        // Close on the bar stops the session and the bar goes.
        bar.topBarClose.performClick()
        // Closing leaves STATE_NONE, unlike the PAUSED a pause leaves.
        awaitUntil("stopped") { sessionState == STATE_NONE }
        assertFalse(bar.topBarBottomSheet.isVisible)
    }
}
