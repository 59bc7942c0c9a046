/*
 * Supplies the toolbar-less layout to BaseWebViewFragment. getBinding inflates it, points the
 * child-fragment manager at its container and hands the included web view holder to configWebView.
 * baseFragmentWebviewBinding reads the same holder back through binding, and is null while no
 * binding is held.
 */
package com.melvetro.main.core.base.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import com.melvetro.main.core.base.BaseViewModel
import com.melvetro.main.databinding.BaseFragmentWebviewBinding
import com.melvetro.main.databinding.FragmentWebviewBinding

/**
 * Web view fragment without a toolbar: the page fills the layout and child fragments are placed
 * in its childFragment container.
 */
abstract class WebViewFragment<T : BaseViewModel>(
    _viewModelType: Class<T>,
    webViewConfig: WebViewConfig = WebViewConfig()
) : BaseWebViewFragment<T, FragmentWebviewBinding>(_viewModelType, webViewConfig) {

    override val baseFragmentWebviewBinding: BaseFragmentWebviewBinding?
        get() = binding?.webviewHolder

    override fun getBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentWebviewBinding =
        FragmentWebviewBinding.inflate(inflater, container, false).also { binding ->
            fragmentChildManagerInner = FragmentChildManagerInner {
                // The container is read from this inflated binding each time the lambda runs.
                binding.childFragment
            }
            configWebView(binding.webviewHolder)
        }
}
