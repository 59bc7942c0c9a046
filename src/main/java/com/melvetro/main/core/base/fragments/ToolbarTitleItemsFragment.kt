/*
 * Shows a toolbar with a title, an optional image and a horizontal row of action buttons, all
 * derived from the UrlPath of the current page. loadToolbar inflates the toolbar once, and
 * updateToolbar rebuilds its contents on every urlChanged. Each button is a ToolbarItems entry
 * bound by the inner Adapter. The Adapter hands each entry an Expose view of this fragment, so
 * items can load URLs or reach the web view holder.
 */
package com.melvetro.main.core.base.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.melvetro.main.R
import com.melvetro.main.core.base.BaseViewModel
import com.melvetro.main.core.ktx.toUri
import com.melvetro.main.databinding.FragmentToolbarWebviewBinding
import com.melvetro.main.databinding.ToolbarItemBinding
import com.melvetro.main.databinding.ToolbarTitleItemsBinding
import com.melvetro.main.ui.webview.WebViewUIHolder
import com.melvetro.main.utils.urls.UrlPath
import com.google.android.material.appbar.AppBarLayout

abstract class ToolbarTitleItemsFragment<T : BaseViewModel>(
    _viewModelType: Class<T>,
    webViewConfig: WebViewConfig = WebViewConfig(bindingFragmentConfig = BindingFragmentConfig(false)),
) :
    ToolbarWebviewStandardFragment<T>(_viewModelType, webViewConfig) {

    override fun loadToolbar(inflater: LayoutInflater, appBarLayout: AppBarLayout): ViewBinding {
        val binding = ToolbarTitleItemsBinding.inflate(inflater, appBarLayout, false)
        // context!! throws if this runs while the fragment is detached. This is called from
        // getBinding, which runs during view creation.
        binding.items.layoutManager =
            LinearLayoutManager(context!!, LinearLayoutManager.HORIZONTAL, false)
        updateToolbar(binding)
        return binding
    }

    override fun urlChanged() {
        super.urlChanged()
        // The toolbar view is looked up by id inside the fragment binding and re-wrapped. If the
        // binding or view is absent, the toolbar is not refreshed.
        binding?.root?.findViewById<View>(R.id.toolbar_title_search)
            ?.also {
                updateToolbar(ToolbarTitleItemsBinding.bind(it))
            }
    }

    private fun updateToolbar(binding: ToolbarTitleItemsBinding) {
        // Before the holder has a URL, the URL comes from the WebViewConfig stored in the
        // arguments under its class's canonical name.
        val currentUrl =
            webViewUIHolder?.currentUrl
                ?: arguments?.getParcelable<WebViewConfig>(WebViewConfig::class.java.canonicalName)?.urlPath
        // An unrecognised or null URL leaves the toolbar exactly as it was.
        val urlPath = UrlPath.fromUrlString(currentUrl) ?: return
        binding.toolbarTitle.text = urlPath.title(currentUrl?.toUri())
        // A new adapter is created on every update, so all buttons are rebound against the new
        // page's items.
        binding.items.adapter =
            Adapter(urlPath.fragmentInfo.toolbarItems.toList())
        urlPath.fragmentInfo.toolbarImage?.let {
            binding.image.setImageResource(it)
        }
        binding.image.visibility =
            if (urlPath.fragmentInfo.toolbarImage != null) View.VISIBLE else View.GONE
    }

    /**
     * Gives toolbar items a narrow handle on the fragment.
     */
    interface Expose<T : BaseViewModel> {
        val loadUrl: (url: String?) -> Unit
        val fragment: ToolbarTitleItemsFragment<T>
        val webViewUIHolder: WebViewUIHolder?
    }

    fun expose(): Expose<T> = object : Expose<T> {
        // loadUrl is captured once as a bound reference. webViewUIHolder is re-read on every
        // access, so items always see the current holder.
        override val loadUrl: (url: String?) -> Unit = this@ToolbarTitleItemsFragment::loadUrl
        override val fragment: ToolbarTitleItemsFragment<T>
            get() = this@ToolbarTitleItemsFragment
        override val webViewUIHolder: WebViewUIHolder?
            get() = this@ToolbarTitleItemsFragment.webViewUIHolder

    }

    inner class VH(val binding: ToolbarItemBinding) : RecyclerView.ViewHolder(binding.root)
    inner class Adapter(val list: List<ToolbarItems>) : RecyclerView.Adapter<VH>() {
        override fun getItemCount(): Int = list.size
        /**
         * A new Expose object is built for every bind.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            list[position].bind(
                expose(),
                holder.binding
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            // attachToRoot is false because RecyclerView attaches item views itself.
            return VH(ToolbarItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }
}
