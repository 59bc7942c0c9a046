package com.melvetro.main.media.download

import android.app.Notification

import androidx.core.app.NotificationCompat

import com.melvetro.main.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.util.Util

private const val DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel"
/**
 * The id of the foreground notification. 0 would run the service without a foreground
 * notification.
 */
private const val FOREGROUND_NOTIFICATION_ID = 1
/**
 * A JobScheduler id; it must differ from the app's other scheduled jobs.
 */
private const val JOB_ID = 1

/**
 * Runs DownloadHelper's download manager in the foreground while episodes download, with a
 * progress notification on its own "Downloads" channel. The platform job scheduler restarts it
 * when downloads wait for the network.
 */
class DemoDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID,
    DownloadService.DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    DOWNLOAD_NOTIFICATION_CHANNEL_ID,
    R.string.title_downloads,
    /* channelDescriptionResourceId= */ 0
) {

    override fun getDownloadManager(): DownloadManager = DownloadHelper.getDownloadManager()

    override fun getScheduler(): Scheduler = PlatformScheduler(this, JOB_ID)

    /**
     * Names the episodes in progress (each request's data is the episode title) with their
     * average progress; indeterminate until a size is known.
     */
    override fun getForegroundNotification(
        downloads: MutableList<Download>,
        notMetRequirements: Int
    ): Notification {
        val active = downloads.filter { it.state == Download.STATE_DOWNLOADING }
        // Downloads of unknown size report C.PERCENTAGE_UNSET and are left out of the average. For
        // example, 20 and 60, with one unknown, gives 40.
        val percents = active.map { it.percentDownloaded }.filter { it != C.PERCENTAGE_UNSET.toFloat() }
        // Requests with empty data add no title.
        val titles = active.map { Util.fromUtf8Bytes(it.request.data) }.filter { it.isNotEmpty() }
        // Any unmet requirement, such as the network, shows the waiting title instead.
        return NotificationCompat.Builder(this, DOWNLOAD_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_cloud_download_black_24dp)
            .setContentTitle(if (notMetRequirements != 0) "Waiting to download" else "Downloading")
            .setContentText(titles.joinToString())
            .setProgress(100, if (percents.isEmpty()) 0 else percents.average().toInt(), percents.isEmpty())
            .setOngoing(true)
            .setShowWhen(false)
            .build()
    }
}
