package com.melvetro.main.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard; uses the focused view's window, or the decor view's when nothing has
 * focus.
 */
fun Activity.hideKeyboard() {
    // hideSoftInputFromWindow needs a window token, and the decor view has one even when nothing
    // is focused.
    val view = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}
