/*
 * Supplies each activity with a lazily created view model of the class passed to its constructor.
 * The view model is kept in the activity's ViewModelProviders store, so repeated reads and
 * configuration changes reuse the same instance.
 */
package com.melvetro.main.core.base

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

abstract class BaseViewModelActivity<T : BaseViewModel>(private val _viewModelType: Class<T>) :
    BaseActivity() {

    /**
     * 内部维护了一个viewModel
     * 如果在子类中实现factory工厂方法，那么子类将优先使用子类的viewModelFactory
     */
    val viewModel: T by lazy {
        viewModelFactory()?.let {
            ViewModelProviders.of(this, it)[_viewModelType]
        } ?: ViewModelProviders.of(this)[_viewModelType]
    }

    open fun viewModelFactory(): ViewModelProvider.Factory? {
        return null
    }
}
