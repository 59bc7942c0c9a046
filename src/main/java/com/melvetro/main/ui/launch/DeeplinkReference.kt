package com.melvetro.main.ui.launch

import android.net.Uri

/**
 * Keeps the link the app was opened with while the launch screen asks for a login or the terms;
 * MainActivity opens it once the main screen is shown.
 */
object DeeplinkReference {
    /**
     * Each LaunchActivity start overwrites this, with null when it was opened without a link.
     */
    var deeplink: Uri? = null
}
