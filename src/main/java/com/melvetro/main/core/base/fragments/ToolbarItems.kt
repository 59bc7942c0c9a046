/*
 * Defines the action buttons shown in the toolbar item row and what each does when tapped.
 * ToolbarTitleItemsFragment's adapter calls bind on each entry with an Expose handle. Through that
 * handle a button can load a URL or reach the web view holder.
 */
package com.melvetro.main.core.base.fragments

import android.view.LayoutInflater
import com.melvetro.main.R
import com.melvetro.main.core.base.BaseViewModel
import com.melvetro.main.databinding.ToolbarItemBinding
import com.melvetro.main.databinding.ToolbarTitleItemsBinding
import com.melvetro.main.ui.dialog.Dialogs
import com.melvetro.main.ui.util.activity
import com.melvetro.main.utils.urls.UrlPath

interface ToolbarItems {
    fun <T : BaseViewModel> bind(expose: ToolbarTitleItemsFragment.Expose<T>, binding: ToolbarItemBinding)

    /**
     * Inflates a ToolbarItemBinding and attaches it directly to the parent toolbar root. It
     * neither binds nor returns that binding.
     */
    fun <T : BaseViewModel> inflate(
        fragment: ToolbarTitleItemsFragment.Expose<T>,
        parent: ToolbarTitleItemsBinding
    ) {
        ToolbarItemBinding.inflate(
            LayoutInflater.from(parent.root.context),
            parent.root,
            true
        )
    }

    data class SEARCH(val searchItem: UrlPath.APP_SEARCH.SearchParam) : ToolbarItems {
        override fun <T : BaseViewModel> bind(
            expose: ToolbarTitleItemsFragment.Expose<T>,
            binding: ToolbarItemBinding
        ) {
            val root = binding.root
            root.setImageResource(R.drawable.ic_search)
            root.setOnClickListener {
                // The search parameter is read at click time from the page currently loaded, not
                // from this item's searchItem. ARTICLES is used when there is no holder, no URL
                // path or no SEARCH entry.
                val item = expose.webViewUIHolder?.currentUrlPath?.fragmentInfo
                    ?.toolbarItems
                    ?.filterIsInstance<SEARCH>()
                    ?.firstOrNull()?.searchItem
                    ?: UrlPath.APP_SEARCH.SearchParam.ARTICLES
                // Nothing happens if the button is not attached to an activity. A null dialog
                // result is dropped; a non-null one is loaded through expose.loadUrl.
                root.activity?.also { activity ->
                    Dialogs.searchDialog(activity, item) { s ->
                        s?.also(expose.loadUrl)
                    }
                        .show()
                }
            }
        }
    }

    object REFRESH : ToolbarItems {
        override fun <T : BaseViewModel> bind(
            expose: ToolbarTitleItemsFragment.Expose<T>,
            binding: ToolbarItemBinding
        ) {
            val root = binding.root
            root.setImageResource(R.drawable.ic_redo)
            root.setOnClickListener {
                // The swipe spinner is shown before the reload starts. Both steps are skipped
                // silently when the holder or its bindings are null.
                expose.webViewUIHolder?.baseFragmentWebviewBinding?.swipeContainer?.isRefreshing=true
                expose.webViewUIHolder?.webView?.reload()
            }
        }
    }
}
