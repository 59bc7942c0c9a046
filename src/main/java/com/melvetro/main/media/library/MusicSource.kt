package com.melvetro.main.media.library

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.util.Log

import com.melvetro.main.models.PodcastEpisode

/**
 * State values for a source; PodcastSource ends in initialized or error.
 */
const val STATE_CREATED = 1
const val STATE_INITIALIZING = 2
const val STATE_INITIALIZED = 3
const val STATE_ERROR = 4


private const val TAG = "MusicSource"

/**
 * A catalog of [MediaMetadataCompat] items with a [state]. Actions given to [whenReady] before the
 * source is initialized wait until it reaches [STATE_INITIALIZED] or [STATE_ERROR].
 */
abstract class AbstractMusicSource : Iterable<MediaMetadataCompat> {

    private val onReadyListeners = mutableListOf<(Boolean) -> Unit>()

    @State
    var state: Int = STATE_CREATED
        set(value) {
            field = value
            if (value == STATE_INITIALIZED || value == STATE_ERROR) {
                // Copied and cleared first, so each waiting action runs once.
                val listeners = onReadyListeners.toList()
                onReadyListeners.clear()
                listeners.forEach { listener -> listener(value == STATE_INITIALIZED) }
            }
        }

    abstract suspend fun load(audio: List<PodcastEpisode>)

    /**
     * Runs [performAction] now and returns true when the source is initialized or in error (the
     * Boolean tells which); otherwise keeps it for later and returns false.
     */
    fun whenReady(performAction: (Boolean) -> Unit): Boolean =
        when (state) {
            STATE_CREATED, STATE_INITIALIZING -> {
                onReadyListeners += performAction
                false
            }
            else -> {
                performAction(state != STATE_ERROR)
                true
            }
        }

    /**
     * Items whose title contains [query], ignoring case.
     */
    fun search(query: String, extras: Bundle): List<MediaMetadataCompat> {
        val results = filter {
            it.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)?.contains(query, ignoreCase = true) == true
        }
        Log.d(TAG, "Search '$query' found ${results.size} items")
        return results
    }
}
