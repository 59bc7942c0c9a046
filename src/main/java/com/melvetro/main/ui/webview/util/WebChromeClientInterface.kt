/*
 * Callback contract for page load progress, whose default implementation ignores the value.
 */
package com.melvetro.main.ui.webview.util

interface WebChromeClientInterface {
    fun progress(progress: Int){

    }
}
