/*
 * Lint-only marker limiting annotated Int values to the listed state constants.
 */
package com.melvetro.main.media.library

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Indicated the state of a [MusicSource].
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(
    STATE_INITIALIZING,
    STATE_INITIALIZED,
    STATE_ERROR
)
annotation class State
