package com.melvetro.main.media.download

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Starts DemoDownloadService from WorkManager, where a direct start from the background is not
 * allowed (Android 12 and later).
 */
class DownloadServiceWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    /**
     * Success is reported whenever runDownloadService returns normally.
     */
    override fun doWork(): Result {
        runDownloadService()
        return Result.success()
    }
}
