package com.melvetro.main.downloads

import android.net.Uri
import android.view.View
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.upstream.DataSourceUtil
import com.google.android.exoplayer2.upstream.DataSpec
import com.melvetro.main.R
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.logInAs
import com.melvetro.main.logOutQuietly
import com.melvetro.main.media.download.DemoDownloadService
import com.melvetro.main.media.download.DownloadHelper
import com.melvetro.main.media.download.DownloadServiceWorker
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
    fun anEpisodeDownloadedFromItsRowIsCachedListedAndReadFromTheCopy() {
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
        assertEquals(4096L, DownloadHelper.getDownloadCache().getCachedBytes(audio, 0, -1))

        // The player's data source reads the copy and does not go to the backend again.
        val source = DownloadHelper.buildDataSourceFactory().createDataSource()
        source.open(DataSpec(Uri.parse(audio)))
        val bytes = DataSourceUtil.readToEnd(source).also { source.close() }
        assertEquals(4096, bytes.size)
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xFB.toByte()), bytes.copyOf(2))
        assertEquals(1, TestBackend.server.requests.count { it.path == "/audio/42.mp3" })

        val downloads = main.openDownloads()
        awaitUntil("the downloads list") { downloads.binding!!.recyclerview.adapter?.itemCount == 1 }
        val b = downloads.binding!!
        assertEquals(View.VISIBLE, b.recyclerview.visibility)
        assertEquals(View.GONE, b.none.visibility)
        assertEquals(R.drawable.ic_delete_forever_black_24dp, b.recyclerview.row("Episode 42: Tuesday").binding.download.shownResource)
        assertFalse(AppPreferences.isDownloaded("${SERIES}___43"))
    }

    @Test
    fun workManagerRunsTheWorkerThatStartsTheDownloadService() {
        logInAs(7)
        // The host as Android sets it up: the app runs in its default process (Robolectric leaves the
        // process name unset, and WorkManager runs work in-process only there), and the manifest's
        // providers are created as the process starts (Robolectric creates them on first use), so
        // androidx.startup's provider initialises WorkManager from the manifest's meta-data.
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.processName = app.packageName
        app.contentResolver.acquireContentProviderClient("${app.packageName}.androidx-startup")!!.close()
        // The request the app builds for Android 12+ (startDownloadService).
        val workManager = WorkManager.getInstance(app)
        val work = OneTimeWorkRequest.Builder(DownloadServiceWorker::class.java).addTag("DownloadServiceWorker").build()
        workManager.enqueue(work)
        awaitUntil("the worker to run") { workManager.getWorkInfoById(work.id).get()?.state == WorkInfo.State.SUCCEEDED }
        val started = generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className == DemoDownloadService::class.java.name }
        assertEquals(listOf(DownloadService.ACTION_INIT), started.map { it.action }.toList())
    }
}
