/*
 * Restarts the app by starting LaunchActivity in a fresh task, then ending the current process.
 */
package com.melvetro.main.ui.util

import android.content.Context
import android.content.Intent
import com.melvetro.main.core.app
import com.melvetro.main.ui.launch.LaunchActivity

object RestartApp {

  fun restart(context: Context = app, updateIntent: (Intent) -> Unit = {}) {
    val intent = Intent(context, LaunchActivity::class.java)
    updateIntent(intent)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
    // The process ends right after the start request, so nothing after this call runs.
    Runtime.getRuntime().exit(0)
  }
}
