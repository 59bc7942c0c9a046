package com.melvetro.main

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.models.LoginSuccess
import com.melvetro.stubs.StubBackend
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The stub backend, started once per test JVM before the app's first request (each test class calls it in @BeforeClass). */
object TestBackend {
    val server: StubBackend = StubBackend().start().also { System.setProperty("melvetro.apiBaseUrl", it.apiBaseUrl) }
}

/** Runs what the app's background threads posted to the main thread until [done] holds. */
fun awaitUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(50)
    }
}

fun requestsTo(path: String) = TestBackend.server.requests.filter { it.path == "/api/$path" }

/** Starts the manifest's launcher activity as Android does. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val name = app.packageManager.resolveActivity(launch, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo.name
    return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), launch).setup().get()
}

/** Starts the activity that the app asked Android to start last. */
fun followStartedActivity(): Activity {
    val next: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: error("no activity was started")
    return Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
}

/** Stores a login of the backend's user [userId], as a successful log in does. */
fun logInAs(userId: Int, termsAccepted: Boolean = true) {
    // A device has an Android ID, which the app sends as its device name; Robolectric has none.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "test-device")
    val user = TestBackend.server.user(userId)
    AppPreferences.termsAccepted = termsAccepted
    AppPreferences.login = LoginSuccess(expiresAt = System.currentTimeMillis() / 1000 + 3600, id = userId,
        token = TestBackend.server.issueToken(userId), displayName = user["display_name"] as String, username = user["username"] as String)
}

/** Back to a device where nobody has logged in (the app's objects outlive one test). */
fun logOutQuietly() {
    AppPreferences.login = null
    AppPreferences.isGuest = false
    AppPreferences.termsAccepted = false
}
