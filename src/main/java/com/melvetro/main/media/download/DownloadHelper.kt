/*
 * Lazily creates one shared set of ExoPlayer download objects (database provider, on-disk cache,
 * download manager and tracker) and offers entry points to download, query and remove podcast
 * episodes. Playback data sources and the download manager use the same cache, so playback reads
 * cached bytes first and otherwise fetches over HTTP. An episode counts as in progress while its
 * id is in downloadingIds and as finished once AppPreferences marks it downloaded. The getters
 * create shared state on first use, so they may be called in any order.
 */
package com.melvetro.main.media.download

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.app
import com.melvetro.main.core.globalScope
import com.melvetro.main.models.PodcastEpisode
import com.melvetro.main.network.AppResult
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.util.Collections
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("StaticFieldLeak")
object DownloadHelper {
    private const val TAG = "DemoApplication"
    /**
     * Computed once from the app context on first access, then reused by every HTTP factory built
     * here.
     */
    val userAgent: String by lazy {
        Util.getUserAgent(app, "ExoPlayerDemo")
    }
    private const val DOWNLOAD_CONTENT_DIRECTORY = "downloads"
    /**
     * Each stays null until its getter first runs, then is reused for the life of the process.
     */
    private var databaseProvider: DatabaseProvider? = null
    private var downloadDirectory: File? = null
    private var downloadCache: Cache? = null
    private var downloadManager: DownloadManager? = null
    private var downloadTracker: DownloadTracker? = null

    enum class DownloadState {
        NONE, DOWNLOADING, DOWNLOADED
    }

    /**
     * Holds the ids of episodes whose download is running; downloadPodcast also locks on this set
     * so its check and add happen as one step.
     */
    val downloadingIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    @JvmStatic
    fun buildDataSourceFactory(): DataSource.Factory {
        // DefaultDataSource sends network URIs to the HTTP factory below, so playback reads from
        // the download cache and falls back to the network.
        return buildReadOnlyCacheDataSource(
            DefaultDataSource.Factory(app, buildHttpDataSourceFactory()),
            getDownloadCache()
        )
    }

    @JvmStatic
    fun buildHttpDataSourceFactory(): HttpDataSource.Factory {
        return DefaultHttpDataSource.Factory().setUserAgent(userAgent)
    }

    /** Returns whether extension renderers should be used. */
    @JvmStatic
    fun useExtensionRenderers(): Boolean {
        // Always false, so buildRenderersFactory always ends up with EXTENSION_RENDERER_MODE_OFF.
        return false
    }

    @JvmStatic
    fun buildRenderersFactory(preferExtensionRenderer: Boolean): RenderersFactory {
        // With useExtensionRenderers() false, preferExtensionRenderer is ignored: both true and
        // false give MODE_OFF.
        val extensionRendererMode = if (useExtensionRenderers())
            if (preferExtensionRenderer) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        else
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
        return DefaultRenderersFactory(app)
            .setExtensionRendererMode(extensionRendererMode)
    }


    @JvmStatic
    fun getDownloadManager(): DownloadManager {
        // The manager and tracker are assigned only inside initDownloadManager, so it must run
        // before the non-null assertion.
        initDownloadManager()
        return downloadManager!!
    }

    @JvmStatic
    fun getDownloadTracker(): DownloadTracker {
        initDownloadManager()
        return downloadTracker!!
    }

    @JvmStatic
    @Synchronized
    fun getDownloadCache(): Cache {
        // Runs under the object's lock because SimpleCache allows one instance per folder;
        // NoOpCacheEvictor never evicts, so downloaded files stay until they are removed.
        if (downloadCache == null) {
            val downloadContentDirectory = File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY)
            downloadCache = SimpleCache(downloadContentDirectory, NoOpCacheEvictor(), getDatabaseProvider())
        }
        return downloadCache!!
    }

    /**
     * Runs once.
     */
    @JvmStatic
    @Synchronized
    private fun initDownloadManager() {
        // The null check makes later calls do nothing; the manager and tracker are always created
        // together.
        if (downloadManager == null) {
            val downloadIndex = DefaultDownloadIndex(getDatabaseProvider())
            // Downloads write into the same cache that playback reads, fetching over HTTP;
            // Executor(Runnable::run) runs each task on the thread that submits it.
            val downloaderConstructorHelper =
                CacheDataSource.Factory().setCache(getDownloadCache()).setUpstreamDataSourceFactory(buildHttpDataSourceFactory())
            downloadManager = DownloadManager(
                app, downloadIndex, DefaultDownloaderFactory(
                    downloaderConstructorHelper, Executor(Runnable::run)
                )
            )
            downloadTracker = DownloadTracker(downloadManager!!)
        }
    }

    /**
     * Not synchronized itself; getDownloadCache and initDownloadManager call it while holding the
     * object's lock.
     */
    private fun getDatabaseProvider(): DatabaseProvider {
        if (databaseProvider == null) {
            databaseProvider = StandaloneDatabaseProvider(app)
        }
        return databaseProvider!!
    }

    fun getDownloadDirectory(): File {
        if (downloadDirectory == null) {
            // The app-specific external directory can be null when external storage is
            // unavailable; internal filesDir is then used.
            downloadDirectory = app.getExternalFilesDir(null)
            if (downloadDirectory == null) {
                downloadDirectory = app.filesDir
            }
        }
        return downloadDirectory!!
    }

    @JvmStatic
    fun buildReadOnlyCacheDataSource(
        upstreamFactory: DataSource.Factory, cache: Cache
    ): CacheDataSource.Factory {
        // With a null write sink, reads through this factory never add to the cache;
        // FLAG_IGNORE_CACHE_ON_ERROR reads from upstream after a cache read error.
        return CacheDataSource.Factory().setCache(cache)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setCacheReadDataSourceFactory(FileDataSource.Factory())
            .setCacheWriteDataSinkFactory(null)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            .setEventListener(null)
    }

    fun startAudioDownload(podcasts: List<PodcastEpisode>, callback: (AppResult<Boolean>) -> Unit) {
        // Maps each episode to whether it has finished. With three episodes, Success is reported
        // only after all three succeed; duplicate list entries share one key but each starts its
        // own download.
        val allPodcasts = podcasts.associateWith { false }.toMutableMap()
        var hadError = false
        for (podcast in podcasts) {
            getDownloadTracker().triggerDownload(podcast) {
                if (it is AppResult.Success) {
                    val result = it.data
                    synchronized(allPodcasts) {
                        if (!hadError) {
                            allPodcasts[result] = true
                            // Success fires only when no entry is still false, and only once, on
                            // the last completion.
                            val pending = allPodcasts.filterValues { !it }
                            if (pending.isEmpty()) {
                                // Every episode in the batch is marked downloaded together, only
                                // after all of them finish.
                                allPodcasts.keys.forEach { AppPreferences.markAsDownloaded(it.id) }
                                callback(AppResult.Success(true))
                            }
                        }
                    }
                }
                if (it is AppResult.Error) {
                    val exception = it.exception
                    synchronized(allPodcasts) {
                        // Set under the same lock as the success branch, so later successes are
                        // ignored; each failing episode still calls the callback once.
                        hadError = true
                        callback(AppResult.Error(exception))
                    }
                }
            }
        }
    }

    fun downloadState(podcast: PodcastEpisode): DownloadState {
        return when {
            // Checked first, so an id that is in the set and also marked downloaded reports
            // DOWNLOADING.
            downloadingIds.contains(podcast.id) -> DownloadState.DOWNLOADING
            AppPreferences.isDownloaded(podcast.id) -> DownloadState.DOWNLOADED
            else -> DownloadState.NONE
        }
    }

    fun removePodcast(podcast: PodcastEpisode) {
        globalScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher; episodes not marked downloaded are left untouched.
            if (!AppPreferences.isDownloaded(podcast.id)) return@launch
            val storePodcast = AppPreferences.podcastEpisodes.getPodcast(podcast.id)
            if (storePodcast != null) {
                val downloadRequest = getDownloadTracker().getDownloadRequest(storePodcast)
                if (downloadRequest != null) {
                    // Asks the download service to remove the request's stored download; false
                    // asks for a non-foreground start.
                    DownloadService.sendRemoveDownload(
                        app,
                        DemoDownloadService::class.java,
                        downloadRequest.id,
                        false
                    )
                    storePodcast.removeDownloadUrl()
                }
            }
            // The stored episode and its downloaded mark are cleared even when no stored episode
            // or download request was found.
            AppPreferences.podcastEpisodes.delete(podcast.id)
            AppPreferences.removeDownload(podcast.id)
        }
    }

    fun downloadPodcast(podcast: PodcastEpisode, live: MutableLiveData<AppResult<Boolean>>) {
        // Starts the service before the coroutine so the download manager has a running service to
        // work in.
        runDownloadService()
        globalScope.launch(Dispatchers.IO) {
            try {
                // Episodes that are already downloading or downloaded are skipped; the check and
                // the add are one step, so two quick taps start one download.
                synchronized(downloadingIds) {
                    if (downloadState(podcast) != DownloadState.NONE) return@launch
                    downloadingIds.add(podcast.id)
                }
                // Stored before the download starts so removePodcast can find the episode later.
                AppPreferences.podcastEpisodes.insert(podcast)
                startAudioDownload(listOf(podcast)) {
                    // Runs on both success and error, so the episode can be downloaded again after
                    // a failure.
                    downloadingIds.remove(podcast.id)
                    live.postValue(it)
                }
            } catch (e: Exception) {
                // Clears the id when an exception escapes before the callback would have done so,
                // and reports the error.
                downloadingIds.remove(podcast.id)
                live.postValue(AppResult.Error(e))
            }
        }
    }
}
