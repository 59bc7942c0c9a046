package com.melvetro.main.media

import android.support.v4.media.MediaMetadataCompat

import com.melvetro.main.R
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.BaseViewModel
import com.melvetro.main.media.extensions.currentPlaybackPosition
import com.melvetro.main.media.extensions.isPlaying
import com.melvetro.main.models.PodcastIds

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The item the session has loaded: its media id, its metadata, and the title and subtitle shown
 * for it.
 */
data class NowPlayingMetadata(
    val id: String,
    val mediaMetadataCompat: MediaMetadataCompat,
    val title: CharSequence?,
    val subtitle: CharSequence?
)

/**
 * Now-playing state for a screen, read from [MediaSessionConnection]. While it lives it also
 * follows the play position and keeps it in AppPreferences as the episode's start time.
 */
open class NowPlayingFragmentViewModel : BaseViewModel() {

    /**
     * Every instance reads the same MediaSessionConnection.
     */
    private val mediaSessionConnection = MediaSessionConnection

    /**
     * Null while nothing is loaded.
     */
    val nowPlaying: StateFlow<NowPlayingMetadata?> = mediaSessionConnection.nowPlaying
        .map { it.toNowPlayingMetadata() }
        .stateIn(scope, SharingStarted.Eagerly, mediaSessionConnection.nowPlaying.value.toNowPlayingMetadata())

    /**
     * Pause while buffering or playing, else play.
     */
    val mediaButtonRes: Flow<Int> = mediaSessionConnection.playbackState.map {
        if (it.isPlaying) R.drawable.ic_pause_black_24dp else R.drawable.ic_play_arrow_black_24dp
    }

    /**
     * Starts at 0, so the first check stores a start time at once unless the position is under one
     * second. For example, a restored 65_000 gives second 65 against 0.
     */
    private val _mediaPosition = MutableStateFlow(0L)
    /**
     * The play position in milliseconds, checked every [POSITION_UPDATE_INTERVAL_MILLIS].
     */
    val mediaPosition: StateFlow<Long> = _mediaPosition

    /**
     * The running service's timeline, or null while no service runs.
     */
    val timeline: StateFlow<TimelineUpdate>?
        get() = serviceInstance?.timeline

    init {
        // Polled, because the session state holds a position only as of its last update;
        // currentPlaybackPosition extrapolates from that.
        scope.launch {
            while (isActive) {
                checkPlaybackPosition()
                delay(POSITION_UPDATE_INTERVAL_MILLIS)
            }
        }
    }

    /**
     * For example, 4_950 then 5_050 writes (second 4 becomes 5), while 5_050 then 5_150 does not.
     * A seek to another second also writes.
     */
    private fun checkPlaybackPosition() {
        val position = mediaSessionConnection.playbackState.value.currentPlaybackPosition
        // The start time is written once per second of play, not on every check.
        if (position / 1000L != _mediaPosition.value / 1000L) {
            // Nothing is stored while nothing is loaded or the media id does not parse as
            // PodcastIds.
            nowPlaying.value?.let { playing ->
                val podcastIds = PodcastIds.fromUniqueId(playing.id) ?: return@let
                // 0 when the item carries no duration.
                val length = playing.mediaMetadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                AppPreferences.setStartTimePodcastMillis(podcastIds, position, length)
            }
        }
        // Kept on every check, so the next comparison is with the last check, not with the last
        // write.
        _mediaPosition.value = position
    }

    override fun onCleared() {
        super.onCleared()
        cancelAllRequests()
    }

    private fun MediaMetadataCompat.toNowPlayingMetadata(): NowPlayingMetadata? {
        val id = getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        // An empty id counts as no item, so nowPlaying is null rather than an item with a blank
        // id.
        if (id.isNullOrEmpty()) return null
        return NowPlayingMetadata(
            id,
            this,
            getText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE),
            getText(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)
        )
    }
}

/**
 * Ten checks a second. The stored start time changes only when the whole second changes.
 */
private const val POSITION_UPDATE_INTERVAL_MILLIS = 100L
