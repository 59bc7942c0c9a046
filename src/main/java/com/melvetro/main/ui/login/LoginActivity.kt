package com.melvetro.main.ui.login

import android.app.Activity
import android.os.Bundle
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.BaseActivity
import com.melvetro.main.databinding.EmptyBinding
import com.melvetro.main.ui.account.AcceptTermsFragment

/**
 * Shows the login form; after a login it closes with RESULT_OK, or first shows the terms when the
 * login has not accepted them yet.
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = EmptyBinding.inflate(layoutInflater).also { setContentView(it.root) }

        // Only on a first create, because after recreation the fragment manager restores the form
        // itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.root.id, LoginFragment(), LoginFragment::class.java.canonicalName)
                .commit()
        }

        // This observer lives as long as the activity. An event while the terms are already shown
        // changes nothing, because of the check below.
        AppPreferences.loginEvent.observe(this) {
            // A refused login leaves the form up with its error.
            if (!AppPreferences.isLoggedIn) return@observe
            if (AppPreferences.termsAccepted) {
                setResult(Activity.RESULT_OK)
                // The caller receives RESULT_OK only once the login is stored and the terms are
                // accepted.
                finish()
            } else if (supportFragmentManager.findFragmentById(binding.root.id) !is AcceptTermsFragment) {
                // No back stack entry, so the back press AcceptTermsFragment ends with closes this
                // screen with the RESULT_OK it set.
                supportFragmentManager.beginTransaction()
                    .replace(binding.root.id, AcceptTermsFragment(), AcceptTermsFragment::class.java.canonicalName)
                    .commit()
            }
        }
    }
}
