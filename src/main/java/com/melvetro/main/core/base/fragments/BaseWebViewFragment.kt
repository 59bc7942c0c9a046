/*
 * Hosts a WebView for subclasses through a WebViewUIHolder, and keeps its WebViewConfig in the
 * fragment arguments from construction onward. Subclasses supply the binding and call
 * configWebView. That call builds the holder once, wiring a web client and a chrome client whose
 * progress callback animates the progress bar. Lifecycle overrides pass pause, resume, save and
 * restore on to the WebView, reload once on the first resume, and reload again when the last URL
 * change or refresh is over an hour old. Back presses go to the base class first, then to the
 * holder.
 */
package com.melvetro.main.core.base.fragments

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import com.melvetro.main.core.base.BaseViewModel
import com.melvetro.main.core.ktx.putItem
import com.melvetro.main.core.safeParseUri
import com.melvetro.main.databinding.BaseFragmentWebviewBinding
import com.melvetro.main.ui.util.activity
import com.melvetro.main.ui.webview.WebViewUIHolder
import com.melvetro.main.ui.webview.util.MyChromeClient
import com.melvetro.main.ui.webview.util.WebChromeClientFragmentInterface
import com.melvetro.main.ui.webview.util.WebViewUtil
import com.melvetro.main.ui.webview.util.createMyWebViewClient
import com.melvetro.main.utils.urls.UrlPath
import java.util.Calendar

abstract class BaseWebViewFragment<T : BaseViewModel, BINDING : ViewBinding>(
    _viewModelType: Class<T>,
    webViewConfig: WebViewConfig = WebViewConfig(),
) : BaseFragmentBinding<T, BINDING>(
    _viewModelType, webViewConfig.bindingFragmentConfig
) {
    init {
        // Putting the config into the arguments lets currentUrlPath and configWebView's default
        // lambda read it back; the newInstance extensions call putItem again with their own config
        // after construction.
        argumentsElseCreate().putItem(webViewConfig, true)
    }

    /**
     * The WebView is looked up through the binding on every access, so it reads null once the
     * subclass's binding is gone.
     */
    private val chromeClient = object: WebChromeClientFragmentInterface {
        override val fragment: BaseFragment
            get() = this@BaseWebViewFragment

        override val webView: WebView?
            get() = baseFragmentWebviewBinding?.webview

        // First child of the activity's content view, if it is a ViewGroup
        private val customViewParent: ViewGroup?
            get() = this@BaseWebViewFragment.activity
                ?.findViewById<ViewGroup>(android.R.id.content)
                ?.getChildAt(0) as? ViewGroup

        // Eases the bar from its current value to the new one over 500 ms, for example 20 to 80;
        // nothing happens while no holder exists.
        override fun progress(progress: Int) {
            webViewUIHolder?.apply {
                baseFragmentWebviewBinding?.progressBar?.let {
                    val anim = ObjectAnimator.ofInt(it, "progress", it.progress, progress)
                    anim.duration = 500
                    anim.interpolator = DecelerateInterpolator()
                    anim.start()
                }
            }
        }
    }

    /**
     * Prefers the holder's live path; before configWebView, or after the view is destroyed, it
     * falls back to the urlPath in the stored config, such as one given to newInstance.
     */
    val currentUrlPath: UrlPath?
        get() = webViewUIHolder?.currentUrlPath ?:
                UrlPath.fromUrlString(argumentsElseCreate().getParcelable<WebViewConfig>(WebViewConfig::class.java.canonicalName)?.urlPath)

    fun refresh() {
        webViewUIHolder?.webView?.apply {
            reload()
            // The scroll reset is posted to the view's queue, so it runs after the reload call has
            // been issued.
            post {
                scrollY = 0
            }
        }
    }

    /**
     * The holder calls this on each URL change, so onResume's hourly check measures from the last
     * navigation.
     */
    protected open fun urlChanged() {
        lastRefreshed = Calendar.getInstance()
    }

    /**
     * Null or unparsable URLs are dropped; when navigate() returns true the URI has been handled
     * and is not loaded into the WebView.
     */
    protected fun loadUrl(url: String?) {
        if (url == null)
            return
        val uri = safeParseUri(url) ?: return
        if (uri.navigate()) {
            return
        }
        webViewUIHolder?.apply {
            loadUrl(url)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            baseFragmentWebviewBinding?.webview?.restoreState(savedInstanceState)
        }
    }

    /**
     * When this is null, configWebView does nothing.
     */
    protected abstract val baseFragmentWebviewBinding: BaseFragmentWebviewBinding?

    override fun onResume() {
        super.onResume()
        webViewUIHolder?.apply {
            // firstLoad belongs to the holder, so this reload runs once for each new holder, not
            // on every resume.
            if (firstLoad) {
                reloadWebviewAuthChanged(this@BaseWebViewFragment.baseFragmentWebviewBinding)
                firstLoad = false
            }
        }
        webViewUIHolder?.webView?.onResume()
        // Reloads when the last refresh is more than one hour old; e.g. refreshed at 10:00,
        // resumed at 11:05 triggers a reload and resets the timestamp to 11:05.
        Calendar.getInstance().apply {
            this.add(Calendar.HOUR, -1)
            if (this.timeInMillis > lastRefreshed.timeInMillis) {
                lastRefreshed = Calendar.getInstance()
                webViewUIHolder?.webView?.reload()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webViewUIHolder?.webView?.saveState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        webViewUIHolder?.apply {
            // The return exits onViewStateRestored when the bundle is null.
            webView?.restoreState(savedInstanceState ?: return)
        }
    }

    override fun onPause() {
        super.onPause()
        webViewUIHolder?.webView?.onPause()
    }

    fun configWebView(
        baseFragmentWebviewBinding: BaseFragmentWebviewBinding? = this.baseFragmentWebviewBinding,
        webViewConfig: () -> WebViewConfig = {
            argumentsElseCreate().getParcelable<WebViewConfig>(WebViewConfig::class.java.canonicalName) ?: WebViewConfig()
        }
    ) {
        baseFragmentWebviewBinding ?: return

        // The holder is built once; later calls only reapply its configuration through
        // configWebView below.
        if (webViewUIHolder == null) {
            webViewUIHolder = WebViewUIHolder(
                baseFragmentWebviewBinding, webViewConfig, { webView, pageLoadingStatus ->
                    WebViewUtil.config(
                        baseFragmentWebviewBinding.webview, createMyWebViewClient({
                            webView.activity
                        }, {
                            fragmentChildManagerInner
                        }, pageLoadingStatus), MyChromeClient(
                            webView, chromeClient
                        )
                    )
                }, this::urlChanged
            )
            webViewUIHolder?.bind()
            // Long-pressing an image opens the activity's save-image menu (MainActivity).
            activity?.registerForContextMenu(baseFragmentWebviewBinding.webview)
        }

        webViewUIHolder?.configWebView()
    }

    /**
     * Assigning a holder destroys the previous one, so setting null in onDestroyView releases it,
     * and a later configWebView builds a fresh one.
     */
    protected var webViewUIHolder: WebViewUIHolder? = null
        set(value) {
            field?.destroy()
            field = value
        }

    override fun onDestroyView() {
        webViewUIHolder = null
        super.onDestroyView()
    }

    /**
     * Starts at construction time, so the hourly reload first happens an hour after creation or
     * after the last URL change.
     */
    private var lastRefreshed = Calendar.getInstance()

    override suspend fun consumeBackPressed(popBackStack: () -> Boolean): Boolean {
        if (super.consumeBackPressed(popBackStack))
            return true
        // Returns false when no holder exists.
        return webViewUIHolder?.consumeBackPressed() ?: return false
    }
}
