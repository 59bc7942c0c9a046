/*
 * An empty view model type that adds no members to BaseViewModel.
 */
package com.melvetro.main.core.base.fragments

import com.melvetro.main.core.base.BaseViewModel

class BaseWebViewViewModel : BaseViewModel() {
}
