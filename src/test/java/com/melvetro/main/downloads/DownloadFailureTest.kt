/*
 * Makes the backend refuse episode 43's audio, taps download, and waits up to a minute for the
 * spinner to stop. It then checks that nothing of the failed download remains: the icon is back to
 * the cloud, no ids are in progress, there is no preference and there are no cached bytes. Once
 * the refusal is cleared, a second tap must complete the download.
 */
package com.melvetro.main.downloads

import com.melvetro.main.BackendTest
import com.melvetro.main.R
import com.melvetro.main.TestBackend
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.media.download.DownloadHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadFailureTest : BackendTest() {
    private val service = DownloadServiceHost()

    @After fun endTheService() = service.end()

    @Test
    fun aDownloadThatFailsLeavesTheRowDownloadableAndATapTriesAgain() {
        giveTheDeviceAValidatedNetwork()
        val main = mainScreenOf(7)
        val row = main.openEpisodeList().row("Episode 43: Batteries")
        TestBackend.server.unavailableAudio.add(43)
        row.binding.download.performClick()
        // Allows 60 seconds instead of the default 20 for the download to end in failure.
        service.awaitUntil("the download to give up", 60_000) { !row.spinning }

        val id = "${SERIES}___43"
        assertEquals(R.drawable.ic_cloud_download_black_24dp, row.binding.download.shownResource)
        assertTrue(DownloadHelper.downloadingIds.isEmpty())
        assertFalse(AppPreferences.isDownloaded(id))
        assertNull(AppPreferences.pref.getString(id, null))
        // A length of -1 counts cached bytes to the end of the key's data, so 0 means nothing of
        // the file was kept.
        assertEquals(0L, DownloadHelper.getDownloadCache().getCachedBytes("${TestBackend.server.origin}/audio/43.mp3", 0, -1))

        // The file is back: the next tap downloads it.
        TestBackend.server.unavailableAudio.clear()
        row.binding.download.performClick()
        service.awaitUntil("the download to complete") { !row.spinning }
        assertTrue(AppPreferences.isDownloaded(id))
        assertEquals(R.drawable.ic_delete_forever_black_24dp, row.binding.download.shownResource)
    }
}
