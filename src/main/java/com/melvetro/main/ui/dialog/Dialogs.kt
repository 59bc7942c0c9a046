/*
 * Builds bottom-anchored popup dialogs, most of them hosting a WebView. createGenericDialog sizes
 * and styles the window. createWebViewDialog adds a WebViewUIHolder whose client records each
 * navigated URI and hands it to the caller's onUrlChanged. Its show, cancel and dismiss listeners
 * share the canceled flag and lastUri, so onDismiss learns how the dialog closed and where the
 * page last was. searchDialog and forgotPasswordDialog load one page on first show, then report
 * the next navigated URI as a string and close.
 */
package com.melvetro.main.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import com.melvetro.main.R
import com.melvetro.main.core.app
import com.melvetro.main.core.base.fragments.WebViewConfig
import com.melvetro.main.core.livedata.EventLiveData
import com.melvetro.main.core.livedata.MutableEventLiveData
import com.melvetro.main.core.safeParseUri
import com.melvetro.main.core.toPx
import com.melvetro.main.databinding.FragmentWebviewBinding
import com.melvetro.main.ui.webview.WebViewUIHolder
import com.melvetro.main.ui.webview.util.MyChromeClient
import com.melvetro.main.ui.webview.util.MyWebViewClient
import com.melvetro.main.ui.webview.util.WebChromeClientInterface
import com.melvetro.main.ui.webview.util.WebViewUtil
import com.melvetro.main.ui.webview.util.ntbLoad
import com.melvetro.main.utils.hideKeyboard
import com.melvetro.main.utils.urls.UrlPath

object Dialogs {

    private val postMadeEventMutable = MutableEventLiveData<Int>()
    /**
     * Callers get only the read-only EventLiveData type, while the mutable source stays private to
     * this object.
     */
    val postMadeEvent: EventLiveData<Int> = postMadeEventMutable

    fun createGenericDialog(context: Context, createBinding: (Dialog) -> ViewBinding): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = createBinding(dialog)
        dialog.setContentView(binding.root)

        val window = dialog.window
        window?.setBackgroundDrawableResource(R.drawable.rectangle_rounded_white_six)
        window?.setWindowAnimations(R.style.DialogAnimation)
        window?.setGravity(Gravity.BOTTOM)
        // Width keeps the full screen width less 0.toPx() on each side. Height loses twice
        // 38.toPx(): if that is 76 px, a 2000 px screen gives 1848 px.
        val width = app.resources.displayMetrics.widthPixels - 0.toPx() * 2
        val height = app.resources.displayMetrics.heightPixels - 38.toPx() * 2
        window?.setLayout(width, height)
        return dialog
    }

    data class WebViewDialog(
        val webViewConfig: WebViewConfig = WebViewConfig(),
        val onUrlChanged: (Dialog, WebView?, Uri?) -> Boolean = { dialog, _, _ ->
            dialog.dismiss()
            true
        },
        val onShown: (FragmentWebviewBinding) -> Unit = { },
        val onDismiss: (Boolean, Uri?) -> Unit = { _, _ -> },
        val createLayout: FragmentWebviewBinding.() -> Unit = { }
    )

    fun createWebViewDialog(
        context: Context,
        webViewDialog: WebViewDialog,
        loadNow: Boolean = false
    ): Dialog {
        // Set by the cancel listener, which Android runs before the dismiss listener when the
        // dialog is cancelled, for example by back press.
        var canceled = false

        // Starts as the configured page, so onDismiss still gets a URI if no navigation happens.
        var lastUri = safeParseUri(webViewDialog.webViewConfig.urlPath)

        val binding = FragmentWebviewBinding.inflate(LayoutInflater.from(context))
        val dialog = createGenericDialog(context) { binding }
        val webviewHolder = WebViewUIHolder(
            binding.webviewHolder,
            { webViewDialog.webViewConfig },
            { webView, onPageLoadingStatusChanged ->
                WebViewUtil.config(
                    webView, MyWebViewClient(
                        { view, uri ->
                            lastUri = uri
                            // The result of onUrlChanged is passed back to MyWebViewClient. The
                            // default callback dismisses the dialog and returns true.
                            webViewDialog.onUrlChanged(dialog, view, uri)
                        },
                        onPageLoadingStatusChanged
                    ), MyChromeClient(webView, object : WebChromeClientInterface {})
                )
            },
            { }
        )

        dialog.setOnShowListener {
            // With loadNow false, WebView setup waits until the dialog is first shown. Otherwise
            // it already ran just before the dialog was returned.
            if(!loadNow) webviewHolder.configWebView()
            webViewDialog.onShown(binding)
            webViewDialog.createLayout(binding)
        }

        dialog.setOnCancelListener { canceled = true }

        dialog.setOnDismissListener {
            (context as? Activity)?.let { hideKeyboard(it) }
            // The holder is torn down on every dismiss, before the caller's onDismiss runs with
            // the final flag and URI.
            webviewHolder.destroy()
            webViewDialog.onDismiss(canceled, lastUri)
        }

        if(loadNow) webviewHolder.configWebView()

        return dialog
    }

    /**
     * result receives uri.toString(), which yields the text "null" if the client passes a null
     * Uri.
     */
    fun searchDialog(context: Context, searchParam: UrlPath.APP_SEARCH.SearchParam, result: (String) -> Unit): Dialog {
        // Captured per dialog, so showing the same Dialog again keeps the page and skips a reload.
        var firstLoad = true

        return createWebViewDialog(
            context, WebViewDialog(
                WebViewConfig(UrlPath.APP_SEARCH.urlPath(searchParam)),
                onUrlChanged = { dialog, _, uri ->
                    result(uri.toString())
                    dialog.dismiss()
                    true
                },
                onShown = { binding ->
                    // the page is loaded only on the first show
                    if (firstLoad) {
                        binding.webviewHolder.webview.ntbLoad(UrlPath.APP_SEARCH.urlPath(searchParam))
                        firstLoad = false
                    }
                }
            ),
            false
        )
    }

    fun forgotPasswordDialog(context: Context, result: (String) -> Unit): Dialog {
        var firstLoad = true

        return createWebViewDialog(
            context, WebViewDialog(
                WebViewConfig(UrlPath.FORGOTPASSWORD.urlPath()),
                onUrlChanged = { dialog, _, uri ->
                    result(uri.toString())
                    dialog.dismiss()
                    true
                },
                onShown = { binding ->
                    if (firstLoad) {
                        // Loads the same URL given to WebViewConfig, and only on the first show.
                        binding.webviewHolder.webview.ntbLoad(UrlPath.FORGOTPASSWORD.urlPath())
                        firstLoad = false
                    }
                }
            ),
            false
        )
    }

}
