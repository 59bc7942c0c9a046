package com.melvetro.main.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat

/**
 * Pauses the session when audio is about to come out of the speaker, e.g. when headphones are
 * unplugged. Registered only while playing; register and unregister may be called repeatedly.
 */
class BecomingNoisyReceiver(
    private val context: Context,
    sessionToken: MediaSessionCompat.Token
) : BroadcastReceiver() {

    private val noisyIntentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    /**
     * Pausing goes through the session's transport controls, so the session's own pause handling
     * runs.
     */
    private val controller = MediaControllerCompat(context, sessionToken)

    /**
     * Prevents double registration, and makes unregister a no-op when not registered instead of
     * throwing IllegalArgumentException.
     */
    private var registered = false

    fun register() {
        if (!registered) {
            context.registerReceiver(this, noisyIntentFilter)
            registered = true
        }
    }

    fun unregister() {
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
            controller.transportControls.pause()
        }
    }
}
