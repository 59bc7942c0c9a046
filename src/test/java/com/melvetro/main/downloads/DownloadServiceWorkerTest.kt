package com.melvetro.main.downloads

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.exoplayer2.offline.DownloadService
import com.melvetro.main.BackendTest
import com.melvetro.main.awaitUntil
import com.melvetro.main.media.download.DemoDownloadService
import com.melvetro.main.media.download.DownloadServiceWorker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadServiceWorkerTest : BackendTest() {
    @Test
    fun workManagerRunsTheWorkerThatStartsTheDownloadService() {
        // The host as Android sets it up: the app runs in its default process (Robolectric leaves the
        // process name unset, and WorkManager runs work in-process only there), and the manifest's
        // providers are created as the process starts (Robolectric creates them on first use), so
        // androidx.startup's provider initialises WorkManager from the manifest's meta-data.
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.processName = app.packageName
        app.contentResolver.acquireContentProviderClient("${app.packageName}.androidx-startup")!!.close()
        // The request the app builds for Android 12+ (startDownloadService).
        val workManager = WorkManager.getInstance(app)
        // Same worker class and tag as the app's request.
        val work = OneTimeWorkRequest.Builder(DownloadServiceWorker::class.java).addTag("DownloadServiceWorker").build()
        workManager.enqueue(work)
        awaitUntil("the worker to run") { workManager.getWorkInfoById(work.id).get()?.state == WorkInfo.State.SUCCEEDED }
        // Other services' starts are ignored; the sequence ends when no started service is left.
        val started = generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className == DemoDownloadService::class.java.name }
        // The worker started DemoDownloadService exactly once, with ACTION_INIT and nothing else.
        assertEquals(listOf(DownloadService.ACTION_INIT), started.map { it.action }.toList())
    }
}
