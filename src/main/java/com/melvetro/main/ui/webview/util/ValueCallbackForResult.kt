package com.melvetro.main.ui.webview.util

import android.webkit.ValueCallback
import android.webkit.WebChromeClient

/**
 * Passed to BaseActivity.requestForResult. From MyChromeClient, requestCode is always selectFileRequestCode.
 */
data class ValueCallbackForResult<T>(val filePathCallback: ValueCallback<T>,
                                     val fileChooserParams: WebChromeClient.FileChooserParams,
                                     val requestCode: Int)
