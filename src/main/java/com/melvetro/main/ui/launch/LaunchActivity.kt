package com.melvetro.main.ui.launch

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.BaseActivity
import com.melvetro.main.core.safeParseUri
import com.melvetro.main.databinding.EmptyBinding
import com.melvetro.main.ui.account.AcceptTermsFragment
import com.melvetro.main.ui.home.AccountLoggedOutFragment
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.utils.urls.UrlPath

/**
 * Entry screen while the main screen can't be shown yet: the logged-out screen (whose login button
 * opens the login form), then the terms after a login that has not accepted them. Once
 * AppPreferences.canShowMainScreen holds it opens MainActivity and closes.
 */
class LaunchActivity : BaseActivity() {

    private var binding: EmptyBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on a first create, so a recreated screen doesn't show the same toast again.
        if (savedInstanceState == null) {
            // RestartApp passes a message along, e.g. after a logout.
            intent.getStringExtra("toast")?.let {
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
            }
        }

        // Kept for MainActivity, which opens it once shown. Same order as MainActivity.checkIntent:
        // the "url" extra first, then the data of an ACTION_VIEW intent.
        DeeplinkReference.deeplink = intent.getStringExtra("url")
            ?.let { UrlPath.cleanUrl(it) }
            ?.let { safeParseUri(it) }
            ?: intent.data?.takeIf { intent.action == Intent.ACTION_VIEW }

        // The content view comes before any screen choice: showScreen puts its fragment in this
        // root and does nothing without it.
        binding = EmptyBinding.inflate(layoutInflater).also { setContentView(it.root) }

        // This is checked before the observer is attached, so a stored login that may see the main
        // screen never shows a launch fragment.
        if (AppPreferences.canShowMainScreen) {
            openMainScreen()
            return
        }
        showScreen()

        // A login made on this screen (or a refused one) moves the flow on.
        AppPreferences.loginEvent.observe(this) { showScreen() }
    }

    /**
     * The main screen once it may be shown; the terms while a login has not accepted them;
     * otherwise the logged-out screen. A screen already shown is kept.
     */
    private fun showScreen() {
        if (AppPreferences.canShowMainScreen) {
            openMainScreen()
            return
        }
        val holder = binding?.root ?: return
        // Checking what is already in the holder lets a repeated loginEvent leave the shown screen
        // in place. Replacing it would reset that screen and drop the login form on its back
        // stack.
        val current = supportFragmentManager.findFragmentById(holder.id)
        val fragment = if (AppPreferences.isLoggedIn) {
            if (current is AcceptTermsFragment) return
            AcceptTermsFragment()
        } else {
            if (current is AccountLoggedOutFragment) return
            AccountLoggedOutFragment()
        }
        supportFragmentManager.beginTransaction()
            .replace(holder.id, fragment, fragment::class.java.canonicalName)
            // Primary, so back first closes the login form the logged-out screen adds to its own
            // back stack.
            .setPrimaryNavigationFragment(fragment)
            .commit()
    }

    /**
     * AcceptTermsFragment saves the acceptance and then presses back: with the terms accepted that
     * opens the main screen.
     */
    override fun onBackPressed() {
        if (AppPreferences.canShowMainScreen) openMainScreen() else super.onBackPressed()
    }

    private fun openMainScreen() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finished, so back from the main screen doesn't return here.
        finish()
    }
}
