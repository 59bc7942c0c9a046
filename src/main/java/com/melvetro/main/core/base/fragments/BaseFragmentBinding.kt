/*
 * Base fragment that inflates a subclass-supplied view binding and reuses it across views. The
 * constructor's config goes into the arguments, and onDestroyView later reads a config from there,
 * with a default when none is found.
 */
package com.melvetro.main.core.base.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.melvetro.main.core.base.BaseViewModel
import com.melvetro.main.core.ktx.putItem

abstract class BaseFragmentBinding<T : BaseViewModel, VB : ViewBinding>(
    _viewModelType: Class<T>,
    bindingFragmentConfig: BindingFragmentConfig = BindingFragmentConfig()
) : BaseViewModelFragment<T>(_viewModelType) {

    private var _binding: VB? = null
    /**
     * Null before the first onCreateView, and after onDestroyView unless the config retains it.
     */
    val binding get () = _binding

    init {
        argumentsElseCreate().putItem(bindingFragmentConfig, true)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun getBindingFragmentConfig(): BindingFragmentConfig {
        arguments?.getParcelable<BindingFragmentConfig>(BindingFragmentConfig::class.java.canonicalName)?.let {
            return it
        }
        return BindingFragmentConfig()
    }

    abstract fun getBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflating only when empty lets a retained binding serve the next onCreateView without
        // calling getBinding again.
        if (_binding == null) _binding = getBinding(inflater, container)
        return _binding?.root
    }

    override fun onDestroyView() {

        // Clearing the binding here frees the old view hierarchy.
        if (!getBindingFragmentConfig().retainBindingOnDestroyView) _binding = null
        super.onDestroyView()
    }
}
