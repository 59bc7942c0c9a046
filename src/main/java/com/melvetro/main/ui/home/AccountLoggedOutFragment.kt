/*
 * Builds the logged-out account screen from its view binding. The terms and privacy links open in
 * a custom tab, and the login button places a LoginFragment into the login_holder container as a
 * child fragment.
 */
package com.melvetro.main.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import com.melvetro.main.R
import com.melvetro.main.core.base.fragments.BaseFragmentBinding
import com.melvetro.main.core.customTab
import com.melvetro.main.databinding.FragmentAccountLoggedOutBinding
import com.melvetro.main.ui.login.LoginFragment
import com.melvetro.main.utils.urls.UrlPath

class AccountLoggedOutFragment : BaseFragmentBinding<AccountLoggedOutViewModel, FragmentAccountLoggedOutBinding>(AccountLoggedOutViewModel::class.java) {
    /**
     * Runs when the binding is inflated. The link listeners are attached only if an activity is
     * present at that point; otherwise those two links have no handler.
     */
    override fun getBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentAccountLoggedOutBinding.inflate(inflater, container, false).also { binding ->
            activity?.let { activity ->
                binding.termsOfUse.setOnClickListener { activity.customTab(UrlPath.TERMS) }
                binding.privacy.setOnClickListener { activity.customTab(UrlPath.PRIVACY) }
            }
            // Every tap adds another LoginFragment to the child back stack under the name LOGIN,
            // so pressing back removes it and shows this screen again.
            binding.loginButton.setOnClickListener {
                childFragmentManager.beginTransaction()
                    .add(R.id.login_holder, LoginFragment())
                    .addToBackStack("LOGIN")
                    .commit()
            }
        }


}
