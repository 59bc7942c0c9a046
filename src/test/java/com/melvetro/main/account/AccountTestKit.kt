package com.melvetro.main.account

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.melvetro.main.R
import com.melvetro.main.TestBackend
import com.melvetro.main.awaitUntil
import com.melvetro.main.find
import com.melvetro.main.idle
import com.melvetro.main.tree
import com.melvetro.main.ui.account.AccountFragment
import com.melvetro.main.ui.account.AccountLoggedInFragment
import com.melvetro.main.ui.main.MainActivity
import java.security.Permission

// What the account tests share: finding the screens, rows and web views the app shows, and a
// stand-in for the process that RestartApp ends.

/** Lets the calls in flight (the app's start-up calls, a login's follow-ups) end: no new request for half a second. */
internal fun awaitQuiet() {
    // Starts at -1, so the first round never matches and at least two readings are compared.
    var seen = -1
    awaitUntil("the backend calls to settle", timeoutMs = 30_000) {
        val now = TestBackend.server.requests.size
        (now == seen).also { seen = now; Thread.sleep(500) }
    }
}

internal fun <T : Fragment> FragmentActivity.shown(type: Class<T>): T =
    supportFragmentManager.find(type) ?: error("${type.simpleName} is not shown")

/**
 * single() fails when the screen holds no web view or more than one.
 */
internal fun View.webView(): WebView = tree().filterIsInstance<WebView>().single()

/** Selects the More tab and returns the account screen it shows. */
internal fun MainActivity.moreTab(): AccountLoggedInFragment {
    // Selected through the bar, as a tap would; idle lets the fragment change run.
    binding!!.navView.selectedItemId = R.id.nav_more
    idle()
    // The account list is a child of AccountFragment, so it is looked up in that fragment's child
    // manager.
    return shown(AccountFragment::class.java).childFragmentManager.find(AccountLoggedInFragment::class.java)
        ?: error("the More tab shows no account list")
}

/** The account list's row at [position], scrolled into view. */
private fun AccountLoggedInFragment.row(position: Int): View {
    val list = binding!!.recyclerview
    // Scrolled first, because the list binds only rows in view and a far row has no view holder.
    list.scrollToPosition(position)
    idle()
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

internal fun AccountLoggedInFragment.rowTitles(): List<String> =
    (0 until binding!!.recyclerview.adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.title).text.toString() }

internal fun AccountLoggedInFragment.clickRow(title: String) {
    // A missing title gives -1, and the row lookup then fails on its !!.
    row(rowTitles().indexOf(title)).performClick()
    idle()
}

/**
 * Stands in for Android's process while installed: the exit RestartApp asks for is recorded and
 * refused, so the test JVM lives on. Everything else is allowed.
 */
@Suppress("DEPRECATION") // SecurityManager: Java 17 still lets a test install one
internal class ProcessStandIn : SecurityManager() {
    @Volatile var exitStatus: Int? = null

    fun install() = System.setSecurityManager(this)
    fun uninstall() = System.setSecurityManager(null)

    /**
     * The exception stops the exit, so the status is recorded and the JVM keeps running.
     */
    override fun checkExit(status: Int) {
        exitStatus = status
        throw SecurityException("the test stands in for the process: exit($status) recorded")
    }

    /**
     * Every other permission is granted, including the setSecurityManager(null) that uninstall
     * needs.
     */
    override fun checkPermission(perm: Permission) {}
    override fun checkPermission(perm: Permission, context: Any?) {}
}
