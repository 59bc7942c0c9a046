package com.melvetro.main.media

import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import com.melvetro.main.core.AppPreferences
import com.melvetro.main.media.download.DownloadHelper
import com.melvetro.main.media.library.PodcastSource
import com.melvetro.main.models.PodcastIds
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.ProgressiveMediaSource

/**
 * Loads the whole catalog of [musicSource] into [exoPlayer] as its playlist and starts at the
 * requested episode, at the start time AppPreferences keeps for it. Each item plays through
 * DownloadHelper's data source, which reads a downloaded copy from the download cache and goes to
 * the episode's audio URL otherwise.
 */
class PlaybackPreparer(
    private val musicSource: PodcastSource,
    private val exoPlayer: ExoPlayer
) : MediaSessionConnector.PlaybackPreparer {

    /**
     * The PLAY_FROM_ actions are listed too; the connector sends them to the prepare calls below
     * with playWhenReady true.
     */
    override fun getSupportedPrepareActions(): Long =
        PlaybackStateCompat.ACTION_PREPARE or
                PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH or
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                PlaybackStateCompat.ACTION_PREPARE_FROM_URI or
                PlaybackStateCompat.ACTION_PLAY_FROM_URI

    /**
     * With no item named, the first one of the catalog.
     */
    override fun onPrepare(playWhenReady: Boolean) {
        // Nothing is prepared when the catalog did not load, or when it is empty.
        musicSource.whenReady { ready ->
            if (ready) musicSource.firstOrNull()?.let { prepare(it, playWhenReady) }
        }
    }

    /**
     * Nothing is prepared while the catalog is not loaded or lacks [mediaId]; the caller may ask
     * again.
     */
    override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
        musicSource.whenReady { ready ->
            val itemToPlay = if (ready) musicSource.find { it.mediaId == mediaId } else null
            if (itemToPlay == null) {
                Log.w(TAG, "Content not found: MediaID=$mediaId")
            } else {
                prepare(itemToPlay, playWhenReady)
            }
        }
    }

    /**
     * The first catalog item whose title matches [query].
     */
    override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
        musicSource.whenReady { ready ->
            if (ready) musicSource.search(query, extras ?: Bundle.EMPTY).firstOrNull()
                ?.let { prepare(it, playWhenReady) }
        }
    }

    /**
     * The catalog item that plays from [uri].
     */
    override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
        musicSource.whenReady { ready ->
            if (ready) musicSource.find {
                // Compared as text with the stored media uri, so the same address written in
                // another form does not match.
                it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI) == uri.toString()
            }?.let { prepare(it, playWhenReady) }
        }
    }

    /**
     * No custom commands are handled.
     */
    override fun onCommand(
        player: Player,
        command: String,
        extras: Bundle?,
        cb: ResultReceiver?
    ): Boolean = false

    /**
     * The whole catalog becomes the playlist, so next and previous move through the catalog around
     * the chosen item.
     */
    private fun prepare(itemToPlay: MediaMetadataCompat, playWhenReady: Boolean) {
        // One snapshot feeds both the sources and the start index, so the index and the sources
        // refer to the same list.
        val playlist = musicSource.toList()
        val mediaSourceFactory = ProgressiveMediaSource.Factory(DownloadHelper.buildDataSourceFactory())
        val mediaSources = playlist.map { item ->
            mediaSourceFactory.createMediaSource(
                MediaItem.Builder()
                    .setUri(item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
                    // QueueNavigator reads each item's description from its tag.
                    .setTag(item.description)
                    .build()
            )
        }
        // The start time NowPlayingFragmentViewModel keeps. It is 0 when the id does not parse as
        // PodcastIds or the lookup gives null.
        val startPositionMs = PodcastIds.fromUniqueId(itemToPlay.mediaId)
            ?.let { AppPreferences.getStartTimePodcastMillis(it) } ?: 0L
        // The start position applies only to the chosen window; the other items start from their
        // default position.
        exoPlayer.setMediaSources(mediaSources, playlist.indexOf(itemToPlay), startPositionMs)
        exoPlayer.prepare()
        // With true, playback begins once enough is buffered; with false, the player stays
        // prepared and paused.
        exoPlayer.playWhenReady = playWhenReady
    }

    private val MediaMetadataCompat.mediaId: String?
        get() = getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
}

private const val TAG = "PlaybackPreparer"
