package com.melvetro.main.ui.login

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.fragments.BaseFragmentBinding
import com.melvetro.main.core.base.fragments.EmptyViewModel
import com.melvetro.main.databinding.FragmentLoginBinding
import com.melvetro.main.network.ApiRepository
import com.melvetro.main.network.AppResult
import com.melvetro.main.ui.dialog.Dialogs
import com.melvetro.main.ui.main.MainActivity
import kotlinx.coroutines.launch

/**
 * Email and password login, guest entry and the password reset page. A granted login is stored
 * by ApiRepository.postLogin, whose loginEvent lets the hosting screen go on.
 */
class LoginFragment : BaseFragmentBinding<EmptyViewModel, FragmentLoginBinding>(EmptyViewModel::class.java) {

    override fun getBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLoginBinding =
        FragmentLoginBinding.inflate(inflater, container, false).also { binding ->
            binding.spinner.visibility = View.GONE
            binding.error.visibility = View.GONE

            binding.loginButton.setOnClickListener { binding.login() }

            binding.guestButton.setOnClickListener {
                // Set before MainActivity starts, so it opens as a guest.
                AppPreferences.isGuest = true
                // A new task, so the launch or login screen below is closed.
                startActivity(
                    Intent(it.context, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            }

            binding.forgotPassword.setOnClickListener {
                val context = it.context
                // The dialog closes once the reset page moves on, that is after the form was sent.
                Dialogs.forgotPasswordDialog(context) {
                    Toast.makeText(context, "Check your email for a link to reset your password.", Toast.LENGTH_LONG).show()
                }.show()
            }
        }

    /**
     * Both fields are needed; the spinner shows while the server is asked. A refused login or a
     * failed call is shown in error and stores nothing.
     */
    private fun FragmentLoginBinding.login() {
        // The email is trimmed and the password is not, because spaces may be part of a password.
        val email = emailInput.text?.toString()?.trim().orEmpty()
        val password = passwordInput.text?.toString().orEmpty()
        if (email.isEmpty() || password.isEmpty()) {
            showError("Please enter your email and password.")
            return
        }
        error.visibility = View.GONE
        spinner.visibility = View.VISIBLE
        // Disabled so a second tap can't send a second login while one is in flight. It is
        // re-enabled after either outcome.
        loginButton.isEnabled = false
        // Tied to the view's lifecycle: if the view is destroyed the call is cancelled and the
        // views below are never touched.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = ApiRepository.postLogin(email, password)
            spinner.visibility = View.GONE
            loginButton.isEnabled = true
            // A Success without loginSuccess is a refusal, such as a wrong password. The server's
            // error text is shown, or a fallback.
            when (result) {
                is AppResult.Success ->
                    if (result.data.loginSuccess == null) showError(result.data.error ?: "Unable to Login")
                is AppResult.Error -> showError(result.exception.message ?: "Error logging in")
            }
        }
    }

    private fun FragmentLoginBinding.showError(message: String) {
        error.text = message
        error.visibility = View.VISIBLE
    }
}
