/*
 * Gives subclasses a lazily resolved view model of the class passed to the constructor, scoped to
 * this fragment.
 */
package com.melvetro.main.core.base.fragments

import androidx.lifecycle.ViewModelProviders

import com.melvetro.main.core.base.BaseViewModel

abstract class BaseViewModelFragment<T : BaseViewModel>(
    private val _viewModelType: Class<T>
) : BaseFragment() {

    val viewModel: T by lazy { ViewModelProviders.of(this).get(_viewModelType) }

}
