package com.melvetro.main.media

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator

/**
 * Publishes the player's playlist as the session queue, one item per window, each described by
 * the description PlaybackPreparer put in its media item's tag.
 */
class QueueNavigator(mediaSession: MediaSessionCompat) : TimelineQueueNavigator(mediaSession) {

    /**
     * One Window is reused for every lookup instead of a new one per call.
     */
    private val window = Timeline.Window()

    /**
     * Every item in the player needs a MediaDescriptionCompat tag; a missing tag or a tag of
     * another type makes the cast throw.
     */
    override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat =
        player.currentTimeline.getWindow(windowIndex, window)
            .mediaItem.localConfiguration?.tag as MediaDescriptionCompat
}
