/*
 * Runs audio playback as a media browser service: one ExoPlayer is wired through a
 * MediaSessionConnector to a media session, and browsing clients are served the catalog of a
 * PodcastSource. The session, notification, noisy-audio receiver and catalog all live in the inner
 * MusicServiceCreated, which is built in onCreate and released when replaced or on destroy. The
 * outer browse, search and load calls only forward to that holder. Session state changes return
 * through a controller callback that posts the now-playing notification and moves the service in
 * and out of the foreground. Playback speed and timeline changes are published as state flows.
 */
package com.melvetro.main.media

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.utils.MediaConstants

import com.melvetro.main.media.extensions.METADATA_KEY_FLAGS
import com.melvetro.main.media.library.PodcastSource
import com.melvetro.main.models.PodcastEpisode
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class MusicService : MediaBrowserServiceCompat() {

    /**
     * Set after startForeground and cleared after stopForeground, so updateNotification promotes
     * or demotes the service once per transition rather than on every state update.
     */
    private var isForegroundService = false
    /**
     * Holds every session-bound object; it is null until onCreate, and while it is null each
     * forwarded browse, search or load call does nothing.
     */
    private var musicServiceCreated: MusicServiceCreated? = null

    private val serviceJob = SupervisorJob()
    /**
     * Coroutines run on the main thread; the supervisor job keeps one failed load from cancelling
     * the others, and cancelling it in onDestroy ends any pending load.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)

    /**
     * Mirrors the speed each time the playbackSpeed setter runs; it reads 0 until the first set,
     * which MusicServiceCreated's init makes with 1.
     */
    val _playSpeedLive = MutableStateFlow(0f)

    /**
     * The last timeline reported by the player, paired with its change reason; it starts with no
     * timeline and reason 0.
     */
    val timeline = MutableStateFlow(TimelineUpdate(null, 0))
    private val uAmpAudioAttributes = AudioAttributes.Builder()
        .setContentType(C.CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()
    /**
     * Built on first use, after the service context exists; passing true to setAudioAttributes
     * lets the player take and release audio focus itself.
     */
    val exoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(this).build().apply {
            setAudioAttributes(uAmpAudioAttributes, true)
            addListener(
                object : Player.Listener {
                    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                        super.onTimelineChanged(timeline, reason)
                        // The timeline flow is updated only when the catalog has an item at the
                        // player's current period index, so changes reported before the catalog
                        // holds that entry are dropped.
                        musicServiceCreated?.mediaSource?.getCatalogItem(exoPlayer.currentPeriodIndex)
                            ?.let {
                                this@MusicService.timeline.value =
                                    TimelineUpdate(timeline, reason)
                            }
                    }
                }
            )
        }
    }
    /**
     * Reading goes straight to the player; writing replaces the player's parameters and pushes the
     * same value to _playSpeedLive, so setting 1.5f makes both report 1.5.
     */
    var playbackSpeed: Float
        get() = exoPlayer.playbackParameters.speed
        set(value) {
            exoPlayer.playbackParameters = PlaybackParameters(value)
            _playSpeedLive.value = value
        }

    /**
     * Releases the old holder's media session before the swap, so two active sessions never exist
     * at once.
     */
    private fun setMusicServiceCreated(musicServiceCreated: MusicServiceCreated?) {
        this.musicServiceCreated?.onDestroy()
        this.musicServiceCreated = musicServiceCreated
    }

    override fun onCreate() {
        super.onCreate()
        serviceInstance = this
        setMusicServiceCreated(MusicServiceCreated())
    }

    /**
     * Removing the task stops playback and empties the player's queue; the service itself is not
     * stopped here.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        exoPlayer.run { stop(); clearMediaItems() }
    }

    /**
     * The session is released before the player, and the coroutine job is cancelled afterwards so
     * no queued load keeps running.
     */
    override fun onDestroy() {
        serviceInstance = null
        musicServiceCreated?.onDestroy()
        exoPlayer.release()
        serviceJob.cancel()
    }

    /**
     * Every client gets the same root "/"; the extras ask clients to draw browsable items as grid
     * tiles and playable items as list rows.
     */
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot? {
        val extras = Bundle()
        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true)
        extras.putInt(
            MediaConstants.DESCRIPTION_EXTRAS_KEY_CONTENT_STYLE_BROWSABLE,
            MediaConstants.DESCRIPTION_EXTRAS_VALUE_CONTENT_STYLE_GRID_ITEM
        )
        extras.putInt(
            MediaConstants.DESCRIPTION_EXTRAS_KEY_CONTENT_STYLE_PLAYABLE,
            MediaConstants.DESCRIPTION_EXTRAS_VALUE_CONTENT_STYLE_LIST_ITEM
        )
        return BrowserRoot("/", extras)
    }

    override fun onLoadChildren(
        parentMediaId: String,
        result: Result<List<MediaBrowserCompat.MediaItem>>
    ) {
        musicServiceCreated?.onLoadChildren(parentMediaId, result)
    }

    override fun onSearch(
        query: String,
        extras: Bundle?,
        result: Result<List<MediaBrowserCompat.MediaItem>>
    ) {
        musicServiceCreated?.onSearch(query, extras, result)
    }

    /**
     * Forwarded to the holder, so a call made before onCreate is ignored.
     */
    fun loadMediaSource(audio: List<PodcastEpisode>) {
        musicServiceCreated?.loadMediaSource(audio)
    }

    inner class MusicServiceCreated {

        val service: MusicService = this@MusicService
        val sessionActivityPendingIntent: PendingIntent?
        val mediaSession: MediaSessionCompat
        val mediaController: MediaControllerCompat
        val notificationBuilder: NotificationBuilder
        val notificationManager: NotificationManagerCompat
        val becomingNoisyReceiver: BecomingNoisyReceiver
        val mediaSource: PodcastSource
        val mediaSessionConnector: MediaSessionConnector

        /**
         * Runs from onCreate through setMusicServiceCreated, so the session token is set before
         * any client reaches onGetRoot.
         */
        init {
            val packageManager = service.packageManager
            val launchIntent = packageManager?.getLaunchIntentForPackage(service.packageName)
            // The flag is chosen by SDK level; older versions get no flags.
            val pendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_MUTABLE
            } else {
                0
            }
            sessionActivityPendingIntent =
                launchIntent?.let { PendingIntent.getActivity(service, 0, it, pendingFlags) }

            mediaSession = MediaSessionCompat(service, "MusicService").apply {
                setSessionActivity(sessionActivityPendingIntent)
                isActive = true
            }
            setSessionToken(mediaSession.sessionToken)
            // The controller is created over this service's own session, so its callback sees
            // exactly the state the connector publishes.
            mediaController = MediaControllerCompat(service, mediaSession)
            mediaController.registerCallback(MediaControllerCallback())
            notificationBuilder = NotificationBuilder(service)
            notificationManager = NotificationManagerCompat.from(service)
            becomingNoisyReceiver =
                BecomingNoisyReceiver(service, mediaSession.sessionToken)
            mediaSource = PodcastSource(service)
            // Speed is set to 1 before the player is attached, so the speed flow starts from a
            // real value; the preparer and queue navigator route session play and skip commands to
            // exoPlayer.
            mediaSessionConnector = MediaSessionConnector(mediaSession).also {
                playbackSpeed = 1f
                val playbackPreparer =
                    PlaybackPreparer(
                        mediaSource,
                        exoPlayer
                    )
                val queueNavigator = QueueNavigator(mediaSession)
                it.setPlayer(exoPlayer)
                it.setPlaybackPreparer(playbackPreparer)
                it.setQueueNavigator(queueNavigator)
            }
            // Starts loading an empty list, so the source begins its load before any episodes are
            // supplied.
            loadMediaSource(mutableListOf())
            mediaSessionConnector.setCustomActionProviders()
        }

        fun onDestroy() {
            mediaSession.run {
                isActive = false
                release()
            }
        }

        fun onLoadChildren(
            parentMediaId: String,
            result: Result<List<MediaBrowserCompat.MediaItem>>
        ) {
            // whenReady returns false when the source is not ready yet, and detach then lets the
            // callback send the result after this method has returned. The root holds the whole
            // catalog; no other id has children.
            val resultSent = mediaSource.whenReady { success ->
                if (success) {
                    // Each item's flags come from the stored METADATA_KEY_FLAGS long, narrowed to
                    // the Int that MediaItem takes.
                    val children = if (parentMediaId != "/") emptyList() else mediaSource.map {
                        MediaBrowserCompat.MediaItem(it.description, it.getLong(METADATA_KEY_FLAGS).toInt())
                    }
                    result.sendResult(children)
                } else {
                    // On failure, clients get a session event in addition to the null result.
                    mediaSession.sendSessionEvent("com.eresourcesinc.disrn.media.session.NETWORK_FAILURE", null)
                    result.sendResult(null)
                }
            }
            if (!resultSent) {
                result.detach()
            }
        }

        fun onSearch(
            query: String,
            extras: Bundle?,
            result: Result<List<MediaBrowserCompat.MediaItem>>
        ) {
            // When init fails, a null result tells the client the search failed.
            val resultSent = mediaSource.whenReady { successfulInit ->
                if (successfulInit) {
                    // A missing extras bundle is replaced with an empty one, so the source's
                    // search always receives a bundle.
                    val resultsExtras = extras ?: Bundle.EMPTY
                    val children = mediaSource.search(query, resultsExtras).map {
                        MediaBrowserCompat.MediaItem(
                            it.description,
                            it.getLong(METADATA_KEY_FLAGS).toInt()
                        )
                    }

                    result.sendResult(children)
                } else {
                    result.sendResult(null)
                }
            }

            if (!resultSent) {
                result.detach()
            }
        }

        /**
         * Passing true removes the notification that was handed to startForeground, along with the
         * foreground status.
         */
        private fun removeNowPlayingNotification() {
            service.stopForeground(true)
        }

        private inner class MediaControllerCallback : MediaControllerCompat.Callback() {

            override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
                // A metadata change carries no playback state, so the controller's current state
                // is used; nothing happens if there is none yet.
                mediaController.playbackState?.let { updateNotification(it) }
            }

            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                state?.let { updateNotification(it) }
            }

            private fun updateNotification(state: PlaybackStateCompat) {
                val updatedState = state.state
                // A notification is built only when metadata exists and the state is not
                // STATE_NONE; a null here means the notification should go away.
                val notification =
                    if (mediaController.metadata != null && updatedState != PlaybackStateCompat.STATE_NONE) {
                        notificationBuilder.buildNotification(mediaSession.sessionToken)
                    } else {
                        null
                    }

                // 45881 is the id of the now-playing notification
                when (updatedState) {
                    PlaybackStateCompat.STATE_BUFFERING,
                    PlaybackStateCompat.STATE_PLAYING -> {
                        // The noisy-audio receiver is registered only while playing or buffering,
                        // and it is unregistered in every other state.
                        becomingNoisyReceiver.register()

                        if (notification != null) {
                            notificationManager.notify(45881, notification)
                            if (!isForegroundService) {
                                // Starting itself makes the service a started one, so it keeps
                                // running after browser clients unbind; startForeground follows at
                                // once to show the notification as the foreground one.
                                ContextCompat.startForegroundService(
                                    applicationContext,
                                    Intent(applicationContext, this@MusicService.javaClass)
                                )
                                startForeground(45881, notification)
                                isForegroundService = true
                            }
                        }
                    }
                    else -> {
                        // Covers every other state; for example, STATE_PAUSED with metadata still
                        // gets an updated notification but leaves foreground mode.
                        becomingNoisyReceiver.unregister()

                        if (notification != null) {
                            notificationManager.notify(45881, notification)
                        } else {
                            // With no metadata or STATE_NONE, there is nothing to show, so the
                            // notification is removed.
                            removeNowPlayingNotification()
                        }
                        if (isForegroundService) {
                            // Passing false keeps the notification on screen, so a paused player
                            // can still be controlled from it; the service stops itself only when
                            // this demotion happens with STATE_NONE.
                            stopForeground(false)
                            isForegroundService = false
                            if (updatedState == PlaybackStateCompat.STATE_NONE) {
                                stopSelf()
                            }
                        }
                    }
                }
            }
        }

        /**
         * Episodes are loaded in reverse order, so [a, b, c] becomes [c, b, a]; the load runs in
         * serviceScope, so this call returns before the load finishes.
         */
        fun loadMediaSource(audio: List<PodcastEpisode>) {
            serviceScope.launch { mediaSource.load(audio.reversed()) }
        }
    }
}
