/*
 * Turns a list of podcast episodes into the metadata catalog that playback and search read.
 * Construction sets the state to initializing, so actions passed to whenReady before load finishes
 * are queued. load builds one metadata item per episode off the main thread, stores the list, then
 * sets the state, and that setter runs the queued actions. Iteration, search and getCatalogItem
 * all read the stored list.
 */
package com.melvetro.main.media.library

import android.content.Context
import android.support.v4.media.MediaMetadataCompat

import com.melvetro.main.R
import com.melvetro.main.media.extensions.from
import com.melvetro.main.models.PodcastEpisode
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Source of Podcast data in the form of a list of [MediaMetadataCompat] objects.
 */

class PodcastSource(context: Context) : AbstractMusicSource() {
    /**
     * Replaced as a whole by load and not changed in place; it stays empty until load completes.
     */
    private var catalog: List<MediaMetadataCompat> = emptyList()

    init {
        // Only the initialized or error states release queued actions, so this assignment runs
        // none.
        state = STATE_INITIALIZING
    }

    private val glide: RequestManager = Glide.with(context)

    /**
     * Returns null for an out-of-range position, such as 3 in a three-item catalog.
     */
    fun getCatalogItem(position: Int) =
        catalog.getOrNull(position)

    override fun iterator(): Iterator<MediaMetadataCompat> = catalog.iterator()

    override suspend fun load(audio: List<PodcastEpisode>) {
        updateCatalog(audio).let {
            // Assigned before the state changes, so released actions already see the new items.
            catalog = it
            // An empty episode list ends in the error state, and waiting actions receive false.
            state = if (it.isNotEmpty()) {
                STATE_INITIALIZED
            } else {
                STATE_ERROR
            }
        }
    }

    /**
     * Builds a [MediaMetadataCompat] for every episode on the IO dispatcher, each with
     * the same placeholder artwork bitmap.
     */
    private suspend fun updateCatalog(audio: List<PodcastEpisode>): List<MediaMetadataCompat> {
        // submit().get() blocks until the bitmap is decoded, so the work runs on the IO
        // dispatcher.
        return withContext(Dispatchers.IO) {
            val catalog = ArrayList<MediaMetadataCompat>(audio.size)

            audio.forEach { episode ->
                // Generate bitmap for each artwork
                glide.applyDefaultRequestOptions(glideOptions)
                    .asBitmap()
                    .load(R.mipmap.ic_launcher_foreground) // Replace with artwork Uri
                    .submit(NOTIFICATION_LARGE_ICON_SIZE, NOTIFICATION_LARGE_ICON_SIZE)
                    .get().let { artworkBitmap ->
                        // Add [MediaMetadata] to catalog
                        catalog += MediaMetadataCompat.Builder()
                                .from(episode, audio)
                                .apply {
                                    putBitmap(
                                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                        artworkBitmap
                                    )
                                }
                            .build()
                    }
            }

            catalog.toList()
        }
    }
}

/**
 * Width and height, in pixels, requested for each artwork bitmap.
 */
private const val NOTIFICATION_LARGE_ICON_SIZE = 144 // px

internal val glideOptions = RequestOptions()
        .fallback(R.drawable.ic_favorites)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
