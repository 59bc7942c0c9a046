package com.melvetro.main.utils

import android.app.Activity

/**
 * Plain-function form of Activity.hideKeyboard (kept in its own file: both compile to the same
 * JVM signature).
 */
fun hideKeyboard(activity: Activity) = activity.hideKeyboard()
