package com.melvetro.main.podcasts

import com.melvetro.main.BackendTest
import com.melvetro.main.TestBackend
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.network.NetworkRepo
import com.melvetro.main.network.podcastSeriesFromResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastListOfflineTest : BackendTest() {
    @Test
    fun withoutTheBackendTheListComesFromTheKeptCopy() {
        // An earlier run fetched the series and kept it as ApiRepository does (this run's in-memory
        // cache starts empty, as after a restart); then the backend goes out of reach.
        runBlocking {
            // Fetched straight through the API while the backend is still up; the screen itself
            // has loaded nothing yet.
            val reply = NetworkRepo.networkApi.getPodcasts("the-weekly-show").await()
            AppPreferences.savePodcastDetails(podcastSeriesFromResult(reply.body()!!))
        }
        // Stopped before the screen opens, so the rows can come only from preferences.
        TestBackend.server.stop()

        AppPreferences.isGuest = true
        val rows = openTabs().openSeries("the-weekly-show").rows(2)
        // The kept copy lists them in the same order as the live list, 42 before 43.
        assertEquals(listOf("Episode 42: Tuesday", "Episode 43: Batteries"),
            (0..1).map { rows.row(it).title.text.toString() })
        assertEquals("May 24, 2022", rows.row(0).date.text.toString())
    }
}
