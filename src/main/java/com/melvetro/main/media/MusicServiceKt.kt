@file:JvmName("MusicServiceKt")

package com.melvetro.main.media

import com.google.android.exoplayer2.Timeline

/**
 * The running MusicService, set in its onCreate and cleared in its onDestroy.
 */
var serviceInstance: MusicService? = null

/**
 * The player's timeline and the reason it changed (a Player.TIMELINE_CHANGE_REASON_* value); the
 * first value holds no timeline.
 */
data class TimelineUpdate(val timeline: Timeline?, val reason: Int)
