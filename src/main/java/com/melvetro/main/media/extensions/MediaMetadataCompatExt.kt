package com.melvetro.main.media.extensions

import android.content.ContentResolver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat

import com.melvetro.main.R
import com.melvetro.main.core.app
import com.melvetro.main.models.PodcastEpisode

/**
 * Key of the Long MediaItem flags entry; MusicService reads it back when it answers a search.
 */
const val METADATA_KEY_FLAGS = "com.eresourcesinc.disrn.media.METADATA_KEY_FLAGS"

/**
 * Fills the builder from one episode of a series. The media id is the episode's unique id
 * ([PodcastEpisode.cachePath]), the media uri is the address it plays from, and its place in
 * [audio] gives the track number and count. The art is the same placeholder that PodcastSource
 * draws.
 */
fun MediaMetadataCompat.Builder.from(
    episode: PodcastEpisode,
    audio: List<PodcastEpisode>
): MediaMetadataCompat.Builder {
    // This id must parse back through PodcastIds.fromUniqueId, or start times are neither stored
    // nor restored.
    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, episode.cachePath())
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, episode.title)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, episode.description)
    // PlaybackPreparer plays from this uri, and onPrepareFromUri matches against it.
    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, episode.getDownloadUrl())
    putString(
        MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
        "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${app.packageName}/${R.mipmap.ic_launcher_foreground}"
    )
    // NowPlayingFragmentViewModel stores this duration as the length, along with the start time.
    putLong(MediaMetadataCompat.METADATA_KEY_DURATION, episode.durationMillis)
    // For example, the third of five gives track 3 of 5. An episode missing from audio gets track
    // 0.
    putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, (audio.indexOf(episode) + 1).toLong())
    putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, audio.size.toLong())
    // Marks every episode as playable.
    putLong(METADATA_KEY_FLAGS, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE.toLong())
    return this
}
