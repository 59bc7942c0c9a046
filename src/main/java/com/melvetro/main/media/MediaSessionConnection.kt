package com.melvetro.main.media

import android.content.ComponentName
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import com.melvetro.main.core.app
import com.melvetro.main.media.extensions.isPlayEnabled
import com.melvetro.main.media.extensions.isPlaying
import com.melvetro.main.media.extensions.isPrepared
import com.melvetro.main.models.PodcastEpisode

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's side of the media session: connects to [MusicService] through a [MediaBrowserCompat]
 * when first used (BaseApplication does that at start) and mirrors the session's metadata and
 * playback state. Commands go through [transportControls], which exists once connected.
 */
object MediaSessionConnection {

    private const val TAG = "MediaSessionConnection"

    private val _playbackState = MutableStateFlow(EMPTY_PLAYBACK_STATE)
    val playbackState: StateFlow<PlaybackStateCompat> = _playbackState

    private val _nowPlaying = MutableStateFlow(NOTHING_PLAYING)
    /**
     * The session's metadata, or [NOTHING_PLAYING] while it has none.
     */
    val nowPlaying: StateFlow<MediaMetadataCompat> = _nowPlaying

    /**
     * Set only in onConnected. Reading transportControls before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaController: MediaControllerCompat

    val transportControls: MediaControllerCompat.TransportControls
        get() = mediaController.transportControls

    private val mediaBrowserConnectionCallback = MediaBrowserConnectionCallback()
    /**
     * Connecting starts when this object is first accessed. The connection callbacks arrive
     * asynchronously, after that.
     */
    private val mediaBrowser = MediaBrowserCompat(
        app,
        ComponentName(app, MusicService::class.java),
        mediaBrowserConnectionCallback,
        null
    ).apply { connect() }

    /**
     * Toggles play/pause when [mediaId] is the prepared item; otherwise plays [mediaId] from the
     * start position kept for it.
     */
    fun playMediaId(mediaId: String) {
        val nowPlayingId = nowPlaying.value.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        val state = playbackState.value
        // Only a prepared session already holding this id toggles. Any other case asks the session
        // to play mediaId.
        if (state.isPrepared && mediaId == nowPlayingId) {
            when {
                state.isPlaying -> transportControls.pause()
                state.isPlayEnabled -> transportControls.play()
                else -> Log.w(TAG, "Neither play nor pause is enabled for $mediaId")
            }
        } else {
            transportControls.playFromMediaId(mediaId, null)
        }
    }

    /**
     * Plays or toggles the episode, whose media id is its unique id.
     */
    fun playMedia(episode: PodcastEpisode) = playMediaId(episode.cachePath())

    private class MediaBrowserConnectionCallback : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // Each connection builds a new controller and registers a new callback on it.
            mediaController = MediaControllerCompat(app, mediaBrowser.sessionToken).apply {
                registerCallback(MediaControllerCallback())
            }
            // Seeds both flows with the current values, because the callback only reports later
            // changes.
            _playbackState.value = mediaController.playbackState ?: EMPTY_PLAYBACK_STATE
            _nowPlaying.value = mediaController.metadata.orNothingPlaying()
        }

        override fun onConnectionSuspended() {
            // Observers see nothing playing while disconnected.
            _playbackState.value = EMPTY_PLAYBACK_STATE
            _nowPlaying.value = NOTHING_PLAYING
        }

        override fun onConnectionFailed() {
            Log.w(TAG, "Could not connect to MusicService")
        }
    }

    private class MediaControllerCallback : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            _playbackState.value = state ?: EMPTY_PLAYBACK_STATE
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            _nowPlaying.value = metadata.orNothingPlaying()
        }

        override fun onSessionDestroyed() {
            // A destroyed session is handled like a suspended connection: both flows are reset.
            mediaBrowserConnectionCallback.onConnectionSuspended()
        }
    }

    /**
     * Metadata without a media id counts as nothing playing.
     */
    private fun MediaMetadataCompat?.orNothingPlaying() =
        if (this?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == null) NOTHING_PLAYING else this
}

/**
 * STATE_NONE at position 0 and speed 0. Used before connecting and after a disconnect.
 */
val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
    .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
    .build()

/**
 * Carries a media id and a zero duration, so reading those keys yields values rather than null.
 */
val NOTHING_PLAYING: MediaMetadataCompat = MediaMetadataCompat.Builder()
    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
    .build()
