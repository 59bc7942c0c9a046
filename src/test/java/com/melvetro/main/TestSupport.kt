package com.melvetro.main

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.models.LoginSuccess
import com.melvetro.stubs.StubBackend
import org.junit.After
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The stub backend, started once per test JVM before the app's first request (BackendTest's @BeforeClass). */
object TestBackend {
    val server: StubBackend = StubBackend().start().also { System.setProperty("melvetro.apiBaseUrl", it.apiBaseUrl) }
}

/** What each test class shares: the backend is up before the app starts, and each test ends logged out. */
abstract class BackendTest {
    companion object {
        /**
         * Reading server runs TestBackend's initializer once per JVM, and later classes reuse the
         * running stub.
         */
        @BeforeClass @JvmStatic fun backend() { TestBackend.server }
    }

    @After fun logOut() = logOutQuietly()
}

/** Runs what the app's background threads posted to the main thread until [done] holds. */
fun awaitUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Main-looper tasks run on each round. Without this, results posted from background
        // threads would never arrive and done() would stay false.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Checked after done(), so a condition met in the last round still passes.
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(50)
    }
}

/**
 * Paths are matched exactly under /api/, so "track/install" counts only "/api/track/install".
 */
fun requestsTo(path: String) = TestBackend.server.requests.filter { it.path == "/api/$path" }

/** Starts the manifest's launcher activity as Android does. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    // The !! means the manifest must declare a launcher activity.
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val name = app.packageManager.resolveActivity(launch, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo.name
    return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), launch).setup().get()
}

/** Starts the activity that the app asked Android to start last. */
fun followStartedActivity(): Activity {
    // nextStartedActivity removes the intent it returns, so each call follows the next one
    // started.
    val next: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: error("no activity was started")
    return Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
}

/** Stores a login of the backend's user [userId], as a successful log in does. */
fun logInAs(userId: Int, termsAccepted: Boolean = true) {
    giveTheDeviceAnId()
    val user = TestBackend.server.user(userId)
    AppPreferences.termsAccepted = termsAccepted
    // expiresAt is in epoch seconds, one hour ahead: now + 3600.
    AppPreferences.login = LoginSuccess(expiresAt = System.currentTimeMillis() / 1000 + 3600, id = userId,
        token = TestBackend.server.issueToken(userId), displayName = user["display_name"] as String, username = user["username"] as String)
}

/** Back to a device where nobody has logged in (the app's objects outlive one test). */
fun logOutQuietly() {
    AppPreferences.login = null
    AppPreferences.isGuest = false
    AppPreferences.termsAccepted = false
}

/** A device has an ANDROID_ID, which logins and token refreshes send as its name; Robolectric's has none. */
fun giveTheDeviceAnId() {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "test-device")
}

/**
 * Runs what the main looper has due within the next 300 ms, including posted work and short
 * delays.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

fun <T : Fragment> FragmentManager.find(type: Class<T>): T? =
    fragments.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else it.childFragmentManager.find(type) }

fun View.tree(): Sequence<View> =
    sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).tree() } }
        ?: emptySequence())
