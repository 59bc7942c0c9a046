package com.melvetro.main.utils.urls

/**
 * Both options default to true when not given.
 */
data class WebviewInfo(
    val allowPullRefresh : Boolean = true,
    val showPageLoadingProgressBar : Boolean = true
)
