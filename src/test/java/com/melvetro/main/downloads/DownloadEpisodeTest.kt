package com.melvetro.main.downloads

import android.net.Uri
import android.view.View
import com.google.android.exoplayer2.upstream.DataSourceUtil
import com.google.android.exoplayer2.upstream.DataSpec
import com.melvetro.main.R
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.logOutQuietly
import com.melvetro.main.media.download.DownloadHelper
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DownloadEpisodeTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.server }
    }

    private val service = DownloadServiceHost()

    @After fun reset() {
        service.end()
        logOutQuietly()
    }

    @Test
    fun anEpisodeDownloadedFromItsRowIsCachedRecordedAndListed() {
        giveTheDeviceAValidatedNetwork()
        val main = mainScreenOf(7)
        val list = main.openEpisodeList()
        val row = list.row("Episode 42: Tuesday")
        assertEquals(R.drawable.ic_cloud_download_black_24dp, row.binding.download.shownResource)

        row.binding.download.performClick()
        assertTrue(row.spinning)
        service.awaitUntil("the download to complete") { !row.spinning }

        val id = "${SERIES}___42"
        val audio = "${TestBackend.server.origin}/audio/42.mp3"
        assertEquals(listOf("INIT", "ADD_DOWNLOAD"), service.actions)
        assertEquals(1, TestBackend.server.requests.count { it.path == "/audio/42.mp3" })
        assertEquals(R.drawable.ic_delete_forever_black_24dp, row.binding.download.shownResource)
        assertTrue(AppPreferences.isDownloaded(id))
        assertEquals(audio, AppPreferences.pref.getString(id, null))
        assertEquals(setOf(audio), DownloadHelper.getDownloadCache().keys)

        // The player's data source reads the whole copy and does not go to the backend again.
        val source = DownloadHelper.buildDataSourceFactory().createDataSource()
        source.open(DataSpec(Uri.parse(audio)))
        val bytes = DataSourceUtil.readToEnd(source).also { source.close() }
        assertEquals(1, TestBackend.server.requests.count { it.path == "/audio/42.mp3" })
        assertArrayEquals(URL(audio).readBytes(), bytes)
        assertEquals(bytes.size.toLong(), DownloadHelper.getDownloadCache().getCachedBytes(audio, 0, -1))

        val downloads = main.openDownloads()
        awaitUntil("the downloads list") { downloads.binding!!.recyclerview.adapter?.itemCount == 1 }
        val b = downloads.binding!!
        assertEquals(View.VISIBLE, b.recyclerview.visibility)
        assertEquals(View.GONE, b.none.visibility)
        assertEquals(R.drawable.ic_delete_forever_black_24dp, b.recyclerview.row("Episode 42: Tuesday").binding.download.shownResource)
    }
}
