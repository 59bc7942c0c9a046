// Stand-in for the Android device that runs the app (the README's "Run" command): Robolectric is
// the host. It starts the stub backend, lets Robolectric create the Application from the manifest
// and start the launcher activity as Android would, idles the main looper, then prints what the
// screen shows and saves a screenshot under target/. It is not a test and asserts nothing.
package com.melvetro.stubs.host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvetro.stubs.StubBackend
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = app.packageManager.resolveActivity(launch, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo.name
        var activity: Activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity::class.java), launch).setup().visible().get()
        settle()
        // The launch screen hands on to the next activity when it may: follow it, as Android would.
        while (true) {
            val next: Intent = shadowOf(app).nextStartedActivity ?: break
            val component = next.component ?: break
            activity = Robolectric.buildActivity(Class.forName(component.className).asSubclass(Activity::class.java), next).setup().visible().get()
            settle()
        }
        println("Screen: ${activity.javaClass.simpleName}")
        activity.window.decorView.texts().distinct().forEach { println("  $it") }
        activity.window.decorView.views().filterIsInstance<BottomNavigationView>().firstOrNull()?.let { nav ->
            val tabs = (0 until nav.menu.size()).map { nav.menu.getItem(it) }
            println("Tabs: " + tabs.joinToString(" | ") { if (it.itemId == nav.selectedItemId) "[${it.title}]" else "${it.title}" })
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen-${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.path}")
    }

    /** Lets the app's background calls finish, then runs what they posted to the main thread. */
    private fun settle() {
        // Waits a fixed 2 s in all (10 × 200 ms), so whatever a background call posts after that
        // never reaches the printed screen, unlike on a device.
        repeat(10) {
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun View.texts(): List<String> = when {
        !isShown -> emptyList()
        this is TextView -> listOfNotNull(text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun View.views(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views() } else emptyList()

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = StubBackend().start()
            System.setProperty("melvetro.apiBaseUrl", backend.apiBaseUrl)
            println("Stub backend: ${backend.apiBaseUrl}")
            val result = JUnitCore().run(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            backend.stop()
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
