/*
 * States reported per page load: START is unfinished, FINISH succeeded, and ERROR finished
 * carrying the URL and message.
 */
package com.melvetro.main.ui.webview.util

sealed class PageLoadingStatus(val isFinished: Boolean, val isError: Boolean = false) {

    object START : PageLoadingStatus(false)
    object FINISH : PageLoadingStatus(true)
    class ERROR(val url: String?, val errorMessage: String) : PageLoadingStatus(true, true)

    val isSuccess get() = isFinished && !isError
}
