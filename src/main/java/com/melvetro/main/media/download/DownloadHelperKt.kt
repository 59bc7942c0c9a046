/*
 * Starts the download service only when it is not already reachable and falls back to a foreground
 * start if a normal start is refused. Decides by Android version between WorkManager and a direct
 * start.
 */
@file:JvmName("DownloadHelperKt")

package com.melvetro.main.media.download

import androidx.core.content.ContextCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.melvetro.main.core.app
import com.google.android.exoplayer2.offline.DownloadService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import android.os.Build

internal fun runDownloadService() {
    val downloadService = ContextCompat.getSystemService(app, DemoDownloadService::class.java)
    // A non-null result means the service is reachable, so nothing is started.
    if (downloadService != null) return
    try {
        DownloadService.start(app, DemoDownloadService::class.java)
    } catch (e: IllegalStateException) {
        try {
            DownloadService.startForeground(app, DemoDownloadService::class.java)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }
}

private fun startDownloadService() {
    // On Android 12 and later, a tagged one-time WorkManager job handles the start instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val work = OneTimeWorkRequest.Builder(DownloadServiceWorker::class.java)
            .addTag("DownloadServiceWorker").build()
        WorkManager.getInstance(app).enqueue(work)
    } else {
        runDownloadService()
    }
}
