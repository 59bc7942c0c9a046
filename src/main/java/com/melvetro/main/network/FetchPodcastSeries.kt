/*
 * Loads podcast details for a slug from AppPreferences rather than from the network.
 */
package com.melvetro.main.network

import com.melvetro.main.core.AppPreferences

suspend fun podcastBySlugLoad(slug: String) = AppPreferences.getPodcastDetails(slug)
