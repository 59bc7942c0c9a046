package com.melvetro.main.media.library

/**
 * State values for a source; PodcastSource ends in initialized or error.
 */
const val STATE_CREATED = 1
const val STATE_INITIALIZING = 2
const val STATE_INITIALIZED = 3
const val STATE_ERROR = 4


private const val TAG = "MusicSource"
