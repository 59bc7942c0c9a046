/*
 * Makes the now-playing notification from the session's current state. buildNotification registers
 * the channel and reads metadata and playback state through a controller on the given token. It
 * then adds previous, play-or-pause and next buttons according to the enabled actions. Each
 * button, the cancel button and dismissal send a media-button PendingIntent built by
 * MediaButtonReceiver.
 */
package com.melvetro.main.media

import android.app.Notification
import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.session.MediaButtonReceiver

import com.melvetro.main.R
import com.melvetro.main.media.extensions.isPlaying

/**
 * The channel id shared by the channel created here and by every notification built here.
 */
const val NOW_PLAYING_CHANNEL = "com.melvetro.main.media.NOW_PLAYING"

/**
 * Builds the now-playing notification (id 45881, posted by MusicService) on its own low-importance
 * channel. Its buttons send media-button events to the session.
 */
class NotificationBuilder(private val context: Context) {

    private val notificationManager = NotificationManagerCompat.from(context)

    /**
     * The four actions and the stop intent are built once per NotificationBuilder and reused for
     * every notification it builds.
     */
    private val skipToPreviousAction = mediaAction(
        R.drawable.ic_skip_previous_black_24dp, "Previous", PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
    )
    private val playAction = mediaAction(
        R.drawable.ic_play_arrow_black_24dp, "Play", PlaybackStateCompat.ACTION_PLAY
    )
    private val pauseAction = mediaAction(
        R.drawable.ic_pause_black_24dp, "Pause", PlaybackStateCompat.ACTION_PAUSE
    )
    private val skipToNextAction = mediaAction(
        R.drawable.ic_skip_next_black_24dp, "Next", PlaybackStateCompat.ACTION_SKIP_TO_NEXT
    )
    private val stopPendingIntent =
        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)

    fun buildNotification(sessionToken: MediaSessionCompat.Token): Notification {
        // Creating a channel with an id that already exists adds no duplicate, so this can run on
        // every build.
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(NOW_PLAYING_CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("Now Playing")
                .setDescription("Shows the podcast that is playing, with its controls.")
                .build()
        )

        val controller = MediaControllerCompat(context, sessionToken)
        val description = controller.metadata.description
        val playbackState = controller.playbackState

        val builder = NotificationCompat.Builder(context, NOW_PLAYING_CHANNEL)
        val actions = playbackState.actions
        // The play/pause button is the one shown in the compact view.
        var playPauseIndex = 0
        // Example: with previous enabled the buttons are previous, pause/play, next and
        // playPauseIndex is 1. Without previous, play/pause sits at index 0.
        if (actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L) {
            builder.addAction(skipToPreviousAction)
            ++playPauseIndex
        }
        // Exactly one of pause or play is always added, so the compact-view index always points at
        // a button.
        builder.addAction(if (playbackState.isPlaying) pauseAction else playAction)
        if (actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L) {
            builder.addAction(skipToNextAction)
        }

        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
            .setMediaSession(sessionToken)
            .setShowActionsInCompactView(playPauseIndex)
            .setShowCancelButton(true)
            .setCancelButtonIntent(stopPendingIntent)

        // Tapping opens the session's activity. Swiping the notification away sends ACTION_STOP,
        // the same as the cancel button.
        return builder.setContentIntent(controller.sessionActivity)
            .setContentTitle(description.title)
            .setContentText(description.description)
            .setLargeIcon(description.iconBitmap)
            .setDeleteIntent(stopPendingIntent)
            .setOnlyAlertOnce(true)
            .setSmallIcon(R.drawable.small_logo)
            .setStyle(mediaStyle)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
    }

    /**
     * Each action gets a media-button PendingIntent carrying its single ACTION_* flag.
     */
    private fun mediaAction(icon: Int, title: String, action: Long) = NotificationCompat.Action(
        icon, title, MediaButtonReceiver.buildMediaButtonPendingIntent(context, action)
    )
}
