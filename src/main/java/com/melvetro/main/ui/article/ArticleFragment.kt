/*
 * Supplies the article screen's toolbar. Its two buttons act on the web view kept by the base
 * fragment. One changes the stored text size and passes the matching font size to the page through
 * a JavaScript call. The other shares the current page URL with its query string removed.
 */
package com.melvetro.main.ui.article

import android.net.Uri
import android.view.LayoutInflater
import androidx.core.app.ShareCompat
import androidx.viewbinding.ViewBinding
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.AppTextSize
import com.melvetro.main.core.base.fragments.ToolbarWebviewStandardFragment
import com.melvetro.main.databinding.ToolbarArticleBinding
import com.google.android.material.appbar.AppBarLayout

class ArticleFragment : ToolbarWebviewStandardFragment<ArticleViewModel>(ArticleViewModel::class.java) {
    override fun loadToolbar(inflater: LayoutInflater, appBarLayout: AppBarLayout): ViewBinding {
        return ToolbarArticleBinding.inflate(inflater, appBarLayout, false).also {
            it.textZoom.setOnClickListener {
                // The stored size is changed before the font size is read below, so the page gets
                // the new value. If the holder or its web view is null, the JavaScript call is
                // skipped, but the preference has still changed.
                AppPreferences.incrementTextSize()
                // The size is matched by its toString(). LARGE gives the LARGE font size, SMALL
                // gives SMALL, and any other name falls back to MEDIUM. Renaming those values
                // would silently send MEDIUM.
                webViewUIHolder?.webView?.loadUrl(
                    "javascript:changeFontSize(${
                        (if (AppPreferences.textSize.toString() == "LARGE")
                            AppTextSize.LARGE.fontSize
                        else
                            AppTextSize.MEDIUM.fontSize).let {
                            if (AppPreferences.textSize.toString() == "SMALL")
                                AppTextSize.SMALL.fontSize
                            else
                                it
                        }
                    })"
                )
            }

            it.actionShare.setOnClickListener {
                // Returns early when the fragment is detached, because the share builder needs an
                // activity.
                val activity = activity ?: return@setOnClickListener
                // requireNotNull throws if the holder has no current URL. clearQuery drops every
                // parameter, so a page at /a?x=1 is shared as /a.
                ShareCompat.IntentBuilder.from(activity)
                    .setType("text/plain")
                    .setChooserTitle("Share Article")
                    .setText(requireNotNull(webViewUIHolder?.currentUrl?.let { Uri.parse(it) }).buildUpon().clearQuery().build().toString())
                    .startChooser()
            }
        }
    }
}
