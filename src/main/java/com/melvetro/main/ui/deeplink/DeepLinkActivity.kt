/*
 * Passes incoming intents through to another screen. On creation and on every new intent, it
 * copies the url extra, the action and the data into an intent for either the main or the launch
 * screen, starts that screen and finishes itself. AppPreferences.canShowMainScreen, read at that
 * moment, decides which screen is used.
 */
package com.melvetro.main.ui.deeplink

import android.content.Intent
import android.os.Bundle
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.BaseViewModelActivity
import com.melvetro.main.ui.launch.LaunchActivity
import com.melvetro.main.ui.main.MainActivity

class DeepLinkActivity : BaseViewModelActivity<DeepLinkViewModel>(DeepLinkViewModel::class.java) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkIntent(intent)
    }

    /**
     * Copies onto the receiver intent. A null source sets the extra, the action and the data to
     * null.
     */
    fun Intent.bundle(intent: Intent?): Intent {
        this.putExtra("url", intent?.getStringExtra("url"))
        this.action = intent?.action
        this.data = intent?.data
        return this
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        checkIntent(intent = intent)
    }

    private fun checkIntent(intent: Intent?) {
        startActivity(
            if (AppPreferences.canShowMainScreen)
                Intent(this, MainActivity::class.java).bundle(intent = intent)
            else
                Intent(this, LaunchActivity::class.java).bundle(intent = intent)
        )


        // Finishing right after starting the target keeps this activity from staying behind it.
        finish()
    }
}
