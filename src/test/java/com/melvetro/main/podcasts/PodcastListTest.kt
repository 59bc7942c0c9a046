/*
 * Checks the podcast series screen and the rule for keeping resume positions. The first test opens
 * a series as a guest and checks each row's text and controls, that the series and its episodes
 * were written to preferences in the form PodcastEpisodeDao reads, and that the members-only
 * episode brings up a login dialog without a listen request or a player. The second calls
 * AppPreferences' position setter directly with boundary values and reads back what was kept.
 */
package com.melvetro.main.podcasts

import android.view.View
import android.widget.TextView
import com.melvetro.main.BackendTest
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.models.PodcastEpisodeDao
import com.melvetro.main.models.PodcastIds
import com.melvetro.main.requestsTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PodcastListTest : BackendTest() {
    @Test
    fun seriesLinkListsTheEpisodesAndKeepsACopy() {
        // Guest mode decides what row 1 shows and what tapping it does below.
        AppPreferences.isGuest = true
        val main = openTabs()
        val rows = main.openSeries("the-weekly-show").rows(2)
        // Exactly one request, so opening the series fetched the episodes once.
        assertEquals(1, requestsTo("getPodcastEpisodes/the-weekly-show").size)

        val first = rows.row(0)
        assertEquals("Episode 42: Tuesday", first.title.text.toString())
        assertEquals("May 24, 2022", first.date.text.toString())
        // 25 minutes shown as hours, minutes and seconds.
        assertEquals("0:25:00", first.duration.text.toString())
        assertEquals("All about the renamed day.", first.description.text.toString())
        // No time-left label on a list where no position is kept.
        assertEquals(View.GONE, first.minLeft.visibility)
        assertEquals(View.VISIBLE, first.download.visibility)

        // The series and its episodes are kept for the next start, in the form that start reads them.
        assertNotNull(AppPreferences.pref.getString("PodcastSeries_the-weekly-show", null))
        // Episode keys are the series slug and the episode number joined by three underscores, the
        // same form PodcastIds.fromUniqueId reads.
        assertEquals(setOf("the-weekly-show___42", "the-weekly-show___43"),
            PodcastEpisodeDao(AppPreferences.pref).getAllFromPodcast("the-weekly-show").keys)

        // A guest tapping the members-only episode is asked to log in; nothing is stored or played.
        val members = rows.row(1)
        assertEquals("Episode 43: Batteries", members.title.text.toString())
        assertEquals(View.GONE, members.download.visibility)
        members.root.performClick()
        // Lets the click's queued work run before the dialog is looked up.
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // endsWith, since the message has text before this sentence.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.endsWith("You must log in to your account to listen."))
        assertTrue(requestsTo("storePodcastPlay/the-weekly-show/43").isEmpty())
        assertNull(main.player)
    }

    @Test
    fun onlyPositionsPastTheFirstFiveSecondsAndBeforeTheLastMinuteOfLongEpisodesAreKept() {
        val ids = PodcastIds.fromUniqueId("the-long-walk___51")!!
        // An episode of 119,999 ms, under two minutes, keeps no position at all, even at 60 s.
        AppPreferences.setStartTimePodcastMillis(ids, 60_000, 119_999)
        assertEquals(0L, AppPreferences.getStartTimePodcastMillis(ids))
        // At 300,000 ms the lower bound shows: 4,999 ms is read back as 0, while 5,000 ms is kept.
        AppPreferences.setStartTimePodcastMillis(ids, 4_999, 300_000)
        assertEquals(0L, AppPreferences.getStartTimePodcastMillis(ids))
        AppPreferences.setStartTimePodcastMillis(ids, 5_000, 300_000)
        assertEquals(5_000L, AppPreferences.getStartTimePodcastMillis(ids))
        AppPreferences.setStartTimePodcastMillis(ids, 239_999, 300_000)
        assertEquals(239_999L, AppPreferences.getStartTimePodcastMillis(ids))
        // The upper bound is the duration minus 60,000 ms, 240,000 here: 240,000 is not stored, so
        // the earlier 239,999 stays.
        AppPreferences.setStartTimePodcastMillis(ids, 240_000, 300_000)
        assertEquals(239_999L, AppPreferences.getStartTimePodcastMillis(ids))
    }
}
