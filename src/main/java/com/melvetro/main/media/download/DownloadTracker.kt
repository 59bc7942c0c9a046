/*
 * Keeps an in-memory map of ExoPlayer downloads keyed by request URI, filled from the download
 * index at construction and kept current by a DownloadManager listener. Callers can ask whether a
 * URI is downloaded or fetch its request. triggerDownload either answers from a known entry or
 * prepares a DownloadHelper that sends an add-download request to the download service. Callbacks
 * that each call registers in downloadUpdates receive every change and filter by URI themselves.
 * They remove themselves once the download leaves the queued, downloading and restarting states.
 * Listeners only learn that something changed, not what.
 */
package com.melvetro.main.media.download

import android.net.Uri
import android.widget.Toast
import com.melvetro.main.R
import com.melvetro.main.core.app
import com.melvetro.main.models.PodcastEpisode
import com.melvetro.main.network.AppResult
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadIndex
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.Util
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArraySet

class DownloadTracker(downloadManager: DownloadManager) {

    companion object {
        private const val TAG = "DownloadTracker"
    }

    private var startDownloadDialogHelper: StartDownloadDialogHelper? = null
    private val listeners: CopyOnWriteArraySet<Listener> = CopyOnWriteArraySet()
    /**
     * Keyed by request URI, so a later change for the same URI replaces the stored entry, and
     * removed downloads are dropped.
     */
    private val downloads: HashMap<Uri, Download> = HashMap()
    private val downloadIndex: DownloadIndex = downloadManager.downloadIndex
    /**
     * Observers added by triggerDownload. Each one sees every download change and must check the
     * URI itself.
     */
    internal val downloadUpdates: CopyOnWriteArraySet<((Download) -> Unit)> = CopyOnWriteArraySet()

    init {
        downloadManager.addListener(DownloadManagerListener())
        loadDownloads()
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Scans the values instead of using the key and answers from the first entry whose request URI
     * matches. An unknown URI gives false.
     */
    fun isDownloaded(uri: Uri): Boolean {
        for (entry in downloads) {
            if (entry.value.request.uri == uri) {
                return entry.value.state == Download.STATE_COMPLETED
            }
        }
        return false
    }

    /**
     * Failed downloads count as absent, so callers get null for them.
     */
    fun getDownloadRequest(uri: Uri): DownloadRequest? {
        for (entry in downloads) {
            if (entry.value.request.uri == uri && entry.value.state != Download.STATE_FAILED) {
                return entry.value.request
            }
        }
        return null
    }

    /**
     * Looks up the episode's cacheUri as a key directly and applies the same rule that failed
     * entries count as absent.
     */
    fun getDownloadRequest(podcastEpisode: PodcastEpisode): DownloadRequest? {
        val download = downloads[podcastEpisode.cacheUri()]

        if (download != null && download.state != Download.STATE_FAILED) {
            return download.request
        }

        return null
    }

    fun triggerDownload(podcastEpisode: PodcastEpisode, onDone: (AppResult<PodcastEpisode>) -> Unit) {
        val uri = podcastEpisode.cacheUri()
        val download = downloads[uri]

        // A known entry reports only if it is already completed; a failed one is requested again,
        // and a queued or running entry gets no update callback from this call.
        download?.takeIf { it.state != Download.STATE_FAILED }?.let {
            handleDownload(uri, podcastEpisode, onDone, download)
            return
        }

        startDownloadDialogHelper?.release()

        // The callback needs a reference to itself to unregister, so it reads it through this var,
        // which is assigned after the lambda is created.
        var onDownloadUpdates: ((Download) -> Unit)? = null
        val onDownloadUpdate: (Download) -> Unit = {
            if (it.request.uri == uri) {
                handleDownload(uri, podcastEpisode, onDone, it)

                // Stop listening once the download is no longer in progress
                if (it.state != Download.STATE_DOWNLOADING
                    && it.state != Download.STATE_QUEUED
                    && it.state != Download.STATE_RESTARTING) {
                    onDownloadUpdates?.let { callback -> downloadUpdates.remove(callback) }
                }
            }
        }
        onDownloadUpdates = onDownloadUpdate

        // Registered before the helper is built, so it is already in place when the request is
        // sent after preparation.
        downloadUpdates.add(onDownloadUpdate)

        // Construction starts preparing the media. On success the helper sends the request itself;
        // on failure the error lambda below runs.
        startDownloadDialogHelper = StartDownloadDialogHelper(
            getDownloadHelper(uri),
            podcastEpisode.title ?: ""
        ) {
            // Nothing was requested, so no update will come: stop listening and report the error.
            downloadUpdates.remove(onDownloadUpdate)
            onDone(AppResult.Error(it))
        }
    }

    /**
     * Only terminal states produce a result. COMPLETED saves the download URL and reports success,
     * FAILED reports an error, and every other state is ignored. For example, a QUEUED update
     * calls nothing, and a later COMPLETED update calls onDone once.
     */
    private fun handleDownload(uri: Uri, episode: PodcastEpisode, onDone: (AppResult<PodcastEpisode>) -> Unit, download: Download) {
        if (download.request.uri == uri) {
            when (download.state) {
                Download.STATE_COMPLETED -> {
                    episode.saveDownloadUrl()
                    onDone(AppResult.Success(episode))
                }
                Download.STATE_FAILED -> {
                    onDone(AppResult.Error(Exception("Download Failed")))
                }
            }
        }
    }

    /**
     * Reads the persisted index once. An IOException is logged, and any entries read before it
     * stay in the map.
     */
    private fun loadDownloads() {
        try {
            downloadIndex.getDownloads().use { loadedDownloads ->
                while (loadedDownloads.moveToNext()) {
                    val download = loadedDownloads.download
                    downloads[download.request.uri] = download
                }
            }
        } catch (e: IOException) {
            Log.w(TAG, "Failed to query downloads", e)
        }
    }

    private fun getDownloadHelper(uri: Uri): DownloadHelper {
        return DownloadHelper.forMediaItem(app, MediaItem.fromUri(uri))
    }

    interface Listener {
        fun onDownloadsChanged()
    }

    private inner class DownloadManagerListener : DownloadManager.Listener {
        /**
         * Updates the map before notifying anyone, so observers that query the tracker see the new
         * state.
         */
        override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
            super.onDownloadChanged(downloadManager, download, finalException)
            downloads[download.request.uri] = download
            // Per-call observers run first. One may remove itself during this loop, which the
            // copy-on-write set allows.
            for (listener in downloadUpdates) {
                listener(download)
            }
            for (listener in listeners) {
                listener.onDownloadsChanged()
            }
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            super.onDownloadRemoved(downloadManager, download)
            // Removals also reach the per-call observers, which act only if the reported state is
            // COMPLETED or FAILED.
            downloads.remove(download.request.uri)
            for (listener in downloadUpdates) {
                listener(download)
            }
            for (listener in listeners) {
                listener.onDownloadsChanged()
            }
        }
    }

    /**
     * Prepares a DownloadHelper and, once it is ready, requests the whole stream with no track
     * selection.
     */
    private inner class StartDownloadDialogHelper(
        private val downloadHelper: DownloadHelper, private val name: String,
        private val onError: (IOException) -> Unit) : DownloadHelper.Callback {
        private var mappedTrackInfo: MappingTrackSelector.MappedTrackInfo? = null

        init {
            downloadHelper.prepare(this)
        }

        fun release() {
        }

        override fun onPrepared(helper: DownloadHelper) {
            // With zero periods there is no track info to read, so the whole stream is requested
            // straight away.
            if (helper.periodCount == 0) {
                Log.d(TAG, "No periods found. Downloading entire stream.")
                startDownload()
                downloadHelper.release()
                return
            }
            mappedTrackInfo = downloadHelper.getMappedTrackInfo( /* periodIndex= */0)
            Log.d(TAG, "No dialog content. Downloading entire stream.")
            startDownload()
            downloadHelper.release()
        }

        /**
         * Shows a toast and releases the helper, then passes the error to triggerDownload, which
         * removes its observer and reports failure.
         */
        override fun onPrepareError(helper: DownloadHelper, e: IOException) {
            Toast.makeText(app, R.string.download_start_error, Toast.LENGTH_LONG).show()
            Log.e(TAG, "Failed to start download", e)
            downloadHelper.release()
            onError(e)
        }

        /**
         * The default request comes from the prepared helper, so this runs only from onPrepared.
         * The service is not started in the foreground.
         */
        private fun startDownload(downloadRequest: DownloadRequest = buildDownloadRequest()) {
            DownloadService.sendAddDownload(app, DemoDownloadService::class.java, downloadRequest,  /* foreground= */false)
        }

        private fun buildDownloadRequest(): DownloadRequest {
            // The episode name, encoded as UTF-8, becomes the request's data.
            return downloadHelper.getDownloadRequest(Util.getUtf8Bytes(name))
        }
    }
}
