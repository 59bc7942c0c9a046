/*
 * Builds the account screen: a header that shows either the signed-in user's avatar, name and
 * handle or a guest placeholder, over a vertical list of menu rows whose clicks run actions
 * against this fragment. getBinding inflates the view, sets up the child-fragment container, fills
 * the header through setAccountStatus and subscribes to the login event so the header is rebuilt
 * when login state changes. The header reads AppPreferences.login fresh on every call, so it
 * always reflects the stored login at that moment. Scrolling the list lifts the app bar off its
 * flat state.
 */
package com.melvetro.main.ui.account

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvetro.main.R
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.fragments.BaseFragmentBinding
import com.melvetro.main.core.gone
import com.melvetro.main.core.livedata.ActionLiveDataItem
import com.melvetro.main.core.toPx
import com.melvetro.main.core.visible
import com.melvetro.main.databinding.FragmentAccountLoggedInBinding
import com.melvetro.main.ui.login.LoginActivity
import com.melvetro.main.utils.urls.UrlPath
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch

class AccountLoggedInFragment :
    BaseFragmentBinding<AccountLoggedInViewModel, FragmentAccountLoggedInBinding>(
        AccountLoggedInViewModel::class.java
    ) {

    /**
     * Defaults to the base class's current binding so the observer can call it with no argument; a
     * null binding means there is no view to update, so it returns without doing anything.
     */
    private fun setAccountStatus(binding: FragmentAccountLoggedInBinding? = this.binding) {
        if(binding == null) return
        val recyclerView = binding.recyclerview
        recyclerView.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // Each call installs a new layout manager and adapter, so a login change rebuilds the
        // whole list along with the header.
        recyclerView.adapter = AccountLoggedInAdapter(::onClick)
        binding.toolbarTitle.text = getString(R.string.title_more)

        AppPreferences.login?.also { login ->
            Glide.with(binding.profileImage.context)
                .load(login.avatarLink)
                .circleCrop()
                .into(binding.profileImage)

            binding.username.text = login.displayName
            binding.tagUsername.apply {
                visible()
                // Adds the handle prefix only when it is missing: "jane" becomes "@jane" and
                // "@jane" stays as it is.
                text = if (login.username?.startsWith("@") == true)
                    login.username
                else
                    "@" + login.username
            }
            binding.profileButton.visible()
            binding.profileButton.setOnClickListener {
                // Reads the login again at click time instead of using the captured one.
                val link = AppPreferences.login?.profileLink
                defaultUrlOpener(UrlPath.PROFILE, Uri.parse(link), this@AccountLoggedInFragment)
            }
            binding.logInOrOutButton.apply {
                text = getString(R.string.log_out)
                setOnClickListener {
                    AppPreferences.logOut()
                }
            }

            // Runs in the fragment's lifecycleScope, so the refresh is cancelled if the fragment
            // is destroyed first.
            lifecycleScope.launch {
                AppPreferences.updateNotificationCountFromServer()
            }
        } ?: kotlin.run {
            binding.profileImage.setImageResource(R.drawable.small_logo)
            binding.username.text = getString(R.string.guest)
            binding.tagUsername.gone()
            binding.profileButton.gone()
            binding.logInOrOutButton.apply {
                text = getString(R.string.log_in)
                setOnClickListener {
                    // A detached fragment has no context, and the tap then does nothing.
                    this@AccountLoggedInFragment.context?.also {
                        startActivity(
                            Intent(
                                it,
                                LoginActivity::class.java
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs the item's fragment-side action with this fragment as its receiver.
     */
    private fun onClick(allViewItem: AllViewItem) =
        allViewItem.handleClicked(this)


    override fun getBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentAccountLoggedInBinding = FragmentAccountLoggedInBinding.inflate(
        inflater, container, false
    ).also { binding ->
        fragmentChildManagerInner = FragmentChildManagerInner { binding.childFragment }

        setAccountStatus(binding)
        binding.recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // At offset 0 the bar is flat (0f); any offset above 0 gives 8 dp converted to
                // pixels.
                binding.appbar.elevation =
                    if (recyclerView.computeVerticalScrollOffset() == 0) 0f else 8.toPx().toFloat()
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        AppPreferences.loginEvent.observe(viewLifecycleOwner, loginChanged)
    }

    // Refreshes the account view whenever the login state changes.
    private val loginChanged = Observer<ActionLiveDataItem> {
        // Passes no binding, so the default reads the fragment's current one.
        setAccountStatus()
    }
}
