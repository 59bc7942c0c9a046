/*
 * Drives a fragment's WebView screen: it loads pages, drives the progress bar, pull-to-refresh
 * spinner and error art from page loading status, and hides the page behind a login prompt when
 * the current path needs auth and the user is logged out. The owner passes in the config, a
 * WebView setup callback and a URL-change callback. configWebView hands pageLoadingStatus to that
 * setup callback and subscribes to login events, which destroy removes again. bind and unbind add
 * and remove a text-size listener that sets the WebView's text zoom.
 */
package com.melvetro.main.ui.webview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.Observer
import com.melvetro.main.R
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.AppTextSize
import com.melvetro.main.core.base.fragments.WebViewConfig
import com.melvetro.main.core.livedata.ActionLiveDataItem
import com.melvetro.main.databinding.BaseFragmentWebviewBinding
import com.melvetro.main.ui.login.LoginActivity
import com.melvetro.main.ui.util.setVisibleElseInvisible
import com.melvetro.main.ui.webview.util.PageLoadingStatus
import com.melvetro.main.ui.webview.util.evaluateJavascriptSuspend
import com.melvetro.main.ui.webview.util.ntbLoad
import com.melvetro.main.utils.urls.UrlPath
import com.bumptech.glide.Glide

/**
 * webViewConfig is a function, so it is read again each time currentUrl falls back to it.
 */
class WebViewUIHolder(
  val baseFragmentWebviewBinding: BaseFragmentWebviewBinding,
  private val webViewConfig: () -> WebViewConfig,
  private val configWebView: (WebView, (PageLoadingStatus) -> Unit) -> Unit,
  private val urlChanged: () -> Unit,
) {

  /**
   * Kept in one field so that unbind removes the same lambda instance that bind added.
   */
  private val textZoomChanged: (textSize: AppTextSize) -> Unit = { webView.settings.textZoom = it.size }

  fun unbind() {
    AppPreferences.textSizeChanged.remove(textZoomChanged)
  }

  fun bind() {
    AppPreferences.textSizeChanged.add(textZoomChanged)
  }

  /**
   * True when logged in, or when the path is unknown or does not require auth; for example, a
   * logged-out user on an authRequired path gets false.
   */
  val canShowWebview: Boolean
    get() = AppPreferences.isLoggedIn || !(currentUrlPath?.fragmentInfo?.authRequired == true)

  /**
   * The WebView's url is null until it loads something, so the configured urlPath is used then.
   */
  val currentUrl: String
    get() = baseFragmentWebviewBinding.webview.url ?: webViewConfig().urlPath

  val currentUrlPath: UrlPath?
    get() = UrlPath.fromUrlString(currentUrl)

  val webView: WebView
    get() = baseFragmentWebviewBinding.webview

  fun loadUrl(url: String) {
    webView.ntbLoad(url)
  }

  var firstLoad = true

  /**
   * The WebView is made INVISIBLE, but the refresh container is made GONE, and the auth error
   * group shows only while the page is hidden.
   */
  protected fun BaseFragmentWebviewBinding.checkAuth(): BaseFragmentWebviewBinding {
    webview.setVisibleElseInvisible(canShowWebview)
    if (!canShowWebview) {
      swipeContainer.visibility = View.GONE
    } else {
      swipeContainer.visibility = View.VISIBLE
    }
    authErrorGroup.visibility =
      if (!canShowWebview) View.VISIBLE else View.GONE
    return this
  }

  fun configWebView() {
    configWebView.invoke(baseFragmentWebviewBinding.webview, ::pageLoadingStatus)
    AppPreferences.loginEvent.observeForever(loggedInAction)
    // On later setups, this rechecks auth and reloads the current URL.
    if (firstLoad.not()) reloadWebviewAuthChanged(baseFragmentWebviewBinding)
    // Per-path pull-to-refresh and progress bar settings apply; an unrecognised URL leaves the
    // layout's defaults.
    currentUrlPath?.let {
      baseFragmentWebviewBinding.swipeContainer.isEnabled = it.webviewInfo.allowPullRefresh
      baseFragmentWebviewBinding.progressBar.visibility =
        if (it.webviewInfo.showPageLoadingProgressBar) View.VISIBLE else View.GONE
    }
    baseFragmentWebviewBinding.swipeContainer.setOnRefreshListener {
      baseFragmentWebviewBinding.webview.reload()
    }
    // Posted so that the container has been measured first; the pull distance is 15% of its
    // height, so 1200 px gives 180 px.
    baseFragmentWebviewBinding.swipeContainer.post {
      baseFragmentWebviewBinding.swipeContainer.setDistanceToTriggerSync((baseFragmentWebviewBinding.swipeContainer.measuredHeight * 0.15).toInt())
    }
    baseFragmentWebviewBinding.loginButton.setOnClickListener {
      baseFragmentWebviewBinding.webview.context?.run {
        startActivity(Intent(baseFragmentWebviewBinding.webview.context ?: return@setOnClickListener,
          LoginActivity::class.java))
      }
    }
    urlChanged()
  }

  /**
   * The login observer was added with observeForever, so it stays active until it is removed here.
   */
  fun destroy() {
    unbind()
    AppPreferences.loginEvent.removeObserver(loggedInAction)
  }

  /**
   * Receives each loading status from the setup callback; START fades the bar in and reports the
   * URL change, and any finished status fades it out.
   */
  private fun pageLoadingStatus(status: PageLoadingStatus) {
    if (status == PageLoadingStatus.START) {
      urlChanged()
      baseFragmentWebviewBinding.progressBar.run {
        visibility = View.VISIBLE
        // The fade-out's listener stays on the animator, so it is dropped before fading in.
        animate()
          ?.alpha(1f)
          ?.setDuration(250L)
          ?.setListener(null)
      }
    }
    if (status.isFinished) {
      baseFragmentWebviewBinding.progressBar.animate()
        ?.alpha(0f)
        ?.setDuration(250L)
        ?.setListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            baseFragmentWebviewBinding.progressBar.visibility = View.GONE
            // After the fade-out, pull-to-refresh follows the setting for the path now loaded; an
            // unknown path turns it off.
            baseFragmentWebviewBinding.swipeContainer.isEnabled = let {
              currentUrlPath?.webviewInfo?.allowPullRefresh == true
            }
          }
        })
    }
    // Skipped while auth hides the page, so that the login prompt state is kept; otherwise the
    // page shows only on success.
    if (canShowWebview) {
      baseFragmentWebviewBinding.swipeContainer.isRefreshing = status.isFinished.not()
      baseFragmentWebviewBinding.webview.setVisibleElseInvisible(status.isSuccess)
    }
    // The error GIF is loaded again on each error status.
    if (status.isError) {
      Glide.with(baseFragmentWebviewBinding.farley)
        .asGif()
        .load(R.raw.farley)
        .into(baseFragmentWebviewBinding.farley)
    }
    baseFragmentWebviewBinding.farley.visibility =
      if (status.isError) View.VISIBLE else View.GONE
    baseFragmentWebviewBinding.ohSnap.visibility =
      if (status.isError) View.VISIBLE else View.GONE
    baseFragmentWebviewBinding.refresh.visibility =
      if (status.isError) View.VISIBLE else View.GONE
    // The listener is set again on every status; each click reloads the current page.
    baseFragmentWebviewBinding.refresh.setOnClickListener {
      baseFragmentWebviewBinding.webview.reload()
    }
  }

  /**
   * Each login event reruns the auth check and the reload.
   */
  private val loggedInAction = Observer<ActionLiveDataItem> {
    reloadWebviewAuthChanged(baseFragmentWebviewBinding)
  }

  /**
   * A null binding is ignored. If the page may be shown, this starts the spinner and reloads
   * currentUrl; otherwise it stops the spinner. Pull-to-refresh is enabled only while the page is
   * shown.
   */
  fun reloadWebviewAuthChanged(baseFragmentWebviewBinding: BaseFragmentWebviewBinding?) {
    if (baseFragmentWebviewBinding == null) return
    baseFragmentWebviewBinding.checkAuth()
    if (canShowWebview) {
      baseFragmentWebviewBinding.swipeContainer.isRefreshing = true
      currentUrl?.let {
        baseFragmentWebviewBinding.webview.ntbLoad(it)
      }
    } else {
      baseFragmentWebviewBinding.swipeContainer.isRefreshing = false
    }
    baseFragmentWebviewBinding.swipeContainer.isEnabled = canShowWebview

  }

  // Lets the page's own return button handle back first, then falls back to the WebView history.
  suspend fun consumeBackPressed(): Boolean {
    // The script returns null unless the viewport meta content equals the fixed string and a
    // returnButton exists; if so, it clicks that button and returns it.
    val result = webView.evaluateJavascriptSuspend(
      """(function() {if (document.querySelector('meta[name="viewport"]').content != 'width=device-width, initial-scale=1, maximum-scale=1') return null; var button = document.getElementById('returnButton'); if (button) button.click(); return button; })();""")
    // A non-null result is taken to mean the page handled back.
    if (result != null) return true
    if (webView.canGoBack()) {
      webView.goBack()
      return true
    }
    // Returning false leaves back handling to the caller.
    return false
  }

}
