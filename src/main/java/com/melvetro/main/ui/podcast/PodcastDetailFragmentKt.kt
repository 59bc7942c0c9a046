/*
 * The Bundle key under which PodcastDetailFragment stores and reads its episode argument.
 */
package com.melvetro.main.ui.podcast

const val PODCAST_ITEM = "PODCAST_ITEM"
