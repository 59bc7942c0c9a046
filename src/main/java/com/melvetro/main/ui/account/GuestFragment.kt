/*
 * Inflates the same layout as the logged-in account fragment but wires nothing to it: no header
 * data, list adapter or login observer. Its views therefore stay exactly as the layout defines
 * them.
 */
package com.melvetro.main.ui.account

import android.view.LayoutInflater
import android.view.ViewGroup
import com.melvetro.main.core.base.fragments.BaseFragmentBinding
import com.melvetro.main.databinding.FragmentAccountLoggedInBinding

class GuestFragment : BaseFragmentBinding<GuestViewModel, FragmentAccountLoggedInBinding>(
    GuestViewModel::class.java
) {
    override fun getBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentAccountLoggedInBinding.inflate(inflater, container, false)
}
