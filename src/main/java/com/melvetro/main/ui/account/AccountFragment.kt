package com.melvetro.main.ui.account

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.fragments.BaseFragmentBinding
import com.melvetro.main.core.livedata.ActionLiveDataItem
import com.melvetro.main.databinding.FragmentAccountBinding
import com.melvetro.main.ui.home.AccountLoggedOutFragment

/**
 * The "More" tab: holds the account screen that fits the login state and swaps it when the login
 * changes.
 */
class AccountFragment : BaseFragmentBinding<AccountViewModel, FragmentAccountBinding>(AccountViewModel::class.java) {

    /**
     * The new binding is passed in directly, as this.binding may not be set yet while the binding
     * is being built.
     */
    override fun getBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAccountBinding =
        FragmentAccountBinding.inflate(inflater, container, false).also { binding ->
            showAccountScreen(binding)
            // Observed with viewLifecycleOwner, so the observer goes with the view and is added
            // again for each new view.
            AppPreferences.loginEvent.observe(viewLifecycleOwner, loginChanged)
        }

    /**
     * AccountLoggedInFragment when logged in and for a guest (it shows a guest "Guest" with Log In),
     * AccountLoggedOutFragment otherwise. A screen of the right kind is kept, so the pages it
     * opened stay open.
     */
    private fun showAccountScreen(binding: FragmentAccountBinding? = this.binding) {
        // With no binding there is no holder to fill, so a login event does nothing.
        if (binding == null) return
        val current = childFragmentManager.findFragmentById(binding.fragmentHolder.id)
        val screen = when {
            AppPreferences.isLoggedIn || AppPreferences.isGuest ->
                if (current is AccountLoggedInFragment) return else AccountLoggedInFragment()
            else -> if (current is AccountLoggedOutFragment) return else AccountLoggedOutFragment()
        }
        // replace removes the previous screen, together with the pages it opened in its own child
        // manager.
        childFragmentManager.beginTransaction()
            .replace(binding.fragmentHolder.id, screen, screen::class.java.canonicalName)
            // Primary, so a back press on this tab first closes the pages the screen opened.
            .setPrimaryNavigationFragment(screen)
            .commit()
    }

    /**
     * Runs on every login event; showAccountScreen returns early when the right kind of screen is
     * already shown.
     */
    private val loginChanged = Observer<ActionLiveDataItem> {
        showAccountScreen()
    }
}
