/*
 * Downloads episode 42, then taps the same icon again to remove it. The removal must reach every
 * store: the download cache, the downloaded flag, the URL preference and the saved episode record.
 * The downloads list must then show its empty state.
 */
package com.melvetro.main.downloads

import android.view.View
import com.melvetro.main.BackendTest
import com.melvetro.main.R
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.media.download.DownloadHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoveDownloadTest : BackendTest() {
    private val service = DownloadServiceHost()

    @After fun endTheService() = service.end()

    @Test
    fun removingADownloadDropsTheCopyAndTheRecordAndEmptiesTheList() {
        giveTheDeviceAValidatedNetwork()
        val main = mainScreenOf(7)
        val row = main.openEpisodeList().row("Episode 42: Tuesday")
        val id = "${SERIES}___42"
        row.binding.download.performClick()
        // Waits for both the record and the spinner, so the second tap below meets a finished
        // download.
        service.awaitUntil("the download") { AppPreferences.isDownloaded(id) && !row.spinning }
        assertEquals(1, DownloadHelper.getDownloadCache().keys.size)

        row.binding.download.performClick()
        // The icon turns back to the cloud at once, before the removal is delivered to the
        // service.
        assertEquals(R.drawable.ic_cloud_download_black_24dp, row.binding.download.shownResource)
        service.awaitUntil("the removal") { DownloadHelper.getDownloadCache().keys.isEmpty() && !AppPreferences.isDownloaded(id) }
        // REMOVE_DOWNLOAD is the last start the host delivered.
        assertEquals("REMOVE_DOWNLOAD", service.actions.last())
        assertNull(AppPreferences.pref.getString(id, null))
        assertNull(AppPreferences.podcastEpisodes.getPodcast(id))
        assertFalse(row.spinning)

        val downloads = main.openDownloads()
        // The empty state shows the none view and hides the list.
        awaitUntil("the empty downloads list") { downloads.binding!!.none.visibility == View.VISIBLE }
        assertEquals(View.GONE, downloads.binding!!.recyclerview.visibility)
    }
}
