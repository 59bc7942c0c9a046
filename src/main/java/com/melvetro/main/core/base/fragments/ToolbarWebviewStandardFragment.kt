/*
 * Fixes the second type argument to BaseWebViewViewModel and supplies a default WebViewConfig
 * built with BindingFragmentConfig(false).
 */
package com.melvetro.main.core.base.fragments

import com.melvetro.main.core.base.BaseViewModel

abstract class ToolbarWebviewStandardFragment<T : BaseViewModel>(
    _viewModelType: Class<T>,
    webViewConfig: WebViewConfig = WebViewConfig(bindingFragmentConfig = BindingFragmentConfig(false))
) : ToolbarWebviewFragment<T, BaseWebViewViewModel>(_viewModelType, webViewConfig)
