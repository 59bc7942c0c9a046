/*
 * Connects a WebView's chrome events to a host interface and to a full-screen mode for custom
 * views. Load progress goes straight to the interface, and file chooser requests are handed to a
 * BaseActivity as a ValueCallbackForResult. Custom views the page shows go to the inner
 * FullScreenManager, which adds them over the activity content and removes them again. Full-screen
 * handling only runs when the interface is a WebChromeClientFragmentInterface, because the
 * activity is reached through it. When the shown view's focused child is a VideoView, its player's
 * completion or unhandled error also hides the custom view.
 */
package com.melvetro.main.ui.webview.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.VideoView

import com.melvetro.main.R
import com.melvetro.main.core.base.BaseActivity
import com.melvetro.main.ui.util.activity

import kotlin.ReplaceWith

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MyChromeClient(
    val webView: WebView,
    val webChromeClientInterface: WebChromeClientInterface) :
    WebChromeClient(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private var loadingView: View? = null

    /**
     * The activity is looked up through the fragment interface's WebView on every call, so it is
     * null for other interfaces and each FullScreenManager step then stops early.
     */
    private val fullScreenManager = FullScreenManager(webView) {
        (webChromeClientInterface as? WebChromeClientFragmentInterface)?.webView?.activity
    }

    /**
     * Request code put into each ValueCallbackForResult sent from onShowFileChooser.
     */
    private val selectFileRequestCode = 3456

    // region Overrides - WebChromeClient

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        if (webChromeClientInterface !is WebChromeClientFragmentInterface) return
        if (view !is FrameLayout) return
        // The view is set first and then the callback, so the previous custom view is removed
        // before the previous callback is told it was hidden.
        fullScreenManager.updateCustomView(view, callback)
        val focusedChild = view.focusedChild

        // With a VideoView, this class receives its prepare, completion and error events, and
        // completion hides the custom view again.
        if (focusedChild is VideoView) {
            // Video view
            focusedChild.setOnPreparedListener(this)
            focusedChild.setOnCompletionListener(this)
            focusedChild.setOnErrorListener(this)
        } else if (focusedChild is SurfaceView) {
            var s = "javascript:var _ytrp_html5_video_last;"
            s += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];"
            s += "if (_ytrp_html5_video != undefined"
            s += " && _ytrp_html5_video != _ytrp_html5_video_last) {"
            s += "_ytrp_html5_video_last = _ytrp_html5_video;"
            s += "function _ytrp_html5_video_ended() {"
            s += "_VideoEnabledWebView.notifyVideoEnd();"
            s += "}"
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java", ReplaceWith("onShowCustomView(view, callback)"))
    override fun onShowCustomView(view: View, requestedOrientation: Int,
                                  callback: CustomViewCallback) {
        // The requested orientation is ignored, because FullScreenManager forces
        // SCREEN_ORIENTATION_USER itself.
        onShowCustomView(view, callback)
    }

    override fun onProgressChanged(view: WebView?, progress: Int) {
        webChromeClientInterface.progress(progress)
    }

    // file upload callback
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        (webView?.activity as? BaseActivity)?.let { activity ->
            return filePathCallback?.let { callback ->
                fileChooserParams?.let { params ->
                    activity.requestForResult(
                        ValueCallbackForResult(
                            callback,
                            params,
                            selectFileRequestCode
                        )
                    )
                }
            } ?: false
        }
        // Reached when the activity is not a BaseActivity; a null callback or null params also
        // give false through the elvis above, and otherwise the result is whatever
        // requestForResult returns.
        return false
    }

    override fun onHideCustomView() {
        if (webChromeClientInterface !is WebChromeClientFragmentInterface) return
        // Passing nulls removes the custom view, restores the saved UI state and calls
        // onCustomViewHidden on the stored callback.
        fullScreenManager.updateCustomView(null, null)
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        // Returning a blank bitmap to disable the <video> default poster
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }

    // endregion

    // region Overrides - MediaPlayer.OnXXXListener

    override fun onPrepared(mp: MediaPlayer?) {
        loadingView?.visibility = View.GONE
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // Playback end leaves full screen the same way the WebView's own hide request does.
        onHideCustomView()
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // Returning false marks the error as unhandled, which makes MediaPlayer call onCompletion,
        // so a playback error also leaves full screen.
        return false
    }

    // endregion

    // region Custom fullscreen

    inner class FullScreenManager(val webView: WebView, private val activity: () -> Activity?) {

        @Suppress("DEPRECATION")
        private var originalSystemUiVisibility: Int? = null

        private var requestedOrientation: Int? = null

        /**
         * Written to the decor view's systemUiVisibility while a custom view is shown.
         */
        private val FULL_SCREEN_SETTING = 3846

        /**
         * WebView scrollY captured on entering full screen and reapplied after leaving it, for
         * example 1200 stays 1200 even if the layout change moves the page.
         */
        var currentScrollPosition = 0

        /**
         * The setter clears WebView focus and notifies the old callback before replacing it, so a
         * callback hears onCustomViewHidden when it is superseded or cleared.
         */
        private var customCallback: CustomViewCallback? = null
            set(value) {
                webView.clearFocus()

                field?.onCustomViewHidden()

                field = value
            }

        /**
         * Read back from the window by R.id.chrome_custom_view instead of being stored, so the id
         * assigned on adding is what marks the current view.
         */
        var customView: View?
            get() {
                return activity()?.window?.findViewById(R.id.chrome_custom_view)
            }
            private set(value) {
                val activity = activity() ?: return

                val previousValue = activity.findViewById<View?>(R.id.chrome_custom_view)
                // Setting the view already shown, or null when none is shown, changes nothing, so
                // the saved UI state is not overwritten with full-screen values.
                if (previousValue == value) return

                val decor = activity.window.findViewById<ViewGroup>(android.R.id.content)
                        ?: return
                // Custom views are added to and removed from the first child of the content frame,
                // which must be a ViewGroup.
                val decorContent = decor.getChildAt(0) as? ViewGroup ?: return

                if (previousValue != null) {
                    decorContent.removeView(previousValue)


                    (webChromeClientInterface as? WebChromeClientFragmentInterface)?.webView?.let { webView ->
                        GlobalScope.launch(Dispatchers.Main) {
                            // For one second every scroll change snaps the WebView back to the
                            // saved position; then the listener is removed and run once more.
                            val listener = ViewTreeObserver.OnScrollChangedListener {
                                webView.scrollTo(0, currentScrollPosition)
                            }

                            webView.viewTreeObserver.addOnScrollChangedListener(
                                listener
                            )

                            delay(1000)

                            webView.viewTreeObserver.removeOnScrollChangedListener(listener)

                            // Jump the scroll pos
                            listener.onScrollChanged()
                        }
                    }

                    // Restores the visibility flags and orientation saved when this view was
                    // added.
                    originalSystemUiVisibility?.let { activity.window?.decorView?.systemUiVisibility = it }

                    val requestedOrientation = requestedOrientation ?: return

                    activity.requestedOrientation = requestedOrientation
                }

                if (value != null) {
                    value.id = R.id.chrome_custom_view

                    // fullscreen mode
                    originalSystemUiVisibility = activity.window?.decorView?.systemUiVisibility
                    activity.window?.decorView?.systemUiVisibility = FULL_SCREEN_SETTING
                    requestedOrientation = activity.requestedOrientation

                    currentScrollPosition = (webChromeClientInterface as? WebChromeClientFragmentInterface)?.webView?.scrollY
                        ?: 0


                    // The view fills the content area.
                    decorContent.addView(value, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    // Reapplies full-size layout params whenever system UI visibility changes on
                    // the custom view.
                    value.setOnSystemUiVisibilityChangeListener { updateControls() }
                }
            }

        private fun updateControls() {
            val view = customView ?: return
            val params = view.layoutParams as? FrameLayout.LayoutParams ?: return

            // Zero margins and MATCH_PARENT sizes keep the view covering the whole content area.
            val margin = 0
            params.bottomMargin = margin
            params.topMargin = margin
            params.leftMargin = margin
            params.rightMargin = margin
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT

            view.layoutParams = params
        }

        fun updateCustomView(view: View?, customViewCallback: CustomViewCallback?) {
            customView = view
            customCallback = customViewCallback
        }
    }

    // endregion
}
