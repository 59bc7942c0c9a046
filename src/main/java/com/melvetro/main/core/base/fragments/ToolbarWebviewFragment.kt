/*
 * Base fragment whose layout stacks a toolbar area, a web view holder and a child-fragment
 * container. Subclasses supply the toolbar through loadToolbar, which getBinding calls while
 * inflating. Whether the fragment is nested inside another fragment changes the padding and the
 * back button.
 */
package com.melvetro.main.core.base.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.melvetro.main.core.toPx
import com.melvetro.main.core.base.BaseViewModel
import com.melvetro.main.databinding.BaseFragmentWebviewBinding
import com.melvetro.main.databinding.FragmentToolbarWebviewBinding
import com.google.android.material.appbar.AppBarLayout

abstract class ToolbarWebviewFragment<T : BaseViewModel, WV : BaseViewModel>(
    _viewModelType: Class<T>,
    webViewConfig: WebViewConfig
) : BaseWebViewFragment<T, FragmentToolbarWebviewBinding>(_viewModelType, webViewConfig) {


    override val baseFragmentWebviewBinding: BaseFragmentWebviewBinding?
        get() = binding?.webviewHolder
    override fun getBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentToolbarWebviewBinding =
        FragmentToolbarWebviewBinding.inflate(inflater, container, false).also { binding ->
            val isChildFragment = parentFragment != null

            // Only the left padding changes: 0 when nested, otherwise 8 converted with toPx. The
            // other three sides keep their layout values.
            binding.toolbarHolder.setPadding(
                /* 非子 fragment 時 toolbar 左側留較大間距 */
                if (isChildFragment) 0 else 8.toPx(),
                binding.toolbarHolder.paddingTop,
                binding.toolbarHolder.paddingRight,
                binding.toolbarHolder.paddingBottom
            )
            // The back button is shown only when nested, and a tap delegates to the activity's
            // back handling.
            binding.back.back.visibility = if (isChildFragment) View.VISIBLE else View.GONE
            if (isChildFragment) {
                binding.back.back.setOnClickListener {
                    activity?.onBackPressed()
                }
                // Zeroing the left padding keeps a nested toolbar flush with the back button.
                binding.linearlayouttoolbar.setPadding(
                    0,
                    binding.linearlayouttoolbar.paddingTop,
                    binding.linearlayouttoolbar.paddingRight,
                    binding.linearlayouttoolbar.paddingBottom
                )
            }
            // The subclass toolbar is built here, before the view is returned, so loadToolbar runs
            // before onCreateView finishes.
            binding.toolbarHolder.addView(loadToolbar(inflater, binding.appbar).root)
            // The lambda returns the container lazily, so the manager reads the binding's
            // childFragment view whenever it needs it.
            fragmentChildManagerInner = FragmentChildManagerInner {
                binding.childFragment
            }
            configWebView(binding.webviewHolder)

        }

    /**
     * The returned binding's root is added to toolbarHolder by getBinding.
     */
    protected abstract fun loadToolbar(
        inflater: LayoutInflater,
        appBarLayout: AppBarLayout
    ): ViewBinding
}
