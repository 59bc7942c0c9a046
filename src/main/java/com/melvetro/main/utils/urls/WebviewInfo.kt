package com.melvetro.main.utils.urls

/**
 * All options default to true when not given.
 */
data class WebviewInfo(
    val allowPullRefresh : Boolean = true,
    val showPageLoadingProgressBar : Boolean = true,
    val reloadWithScrollAround : Boolean = true
)
