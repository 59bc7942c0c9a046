/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper base contexts recursively,
 * giving null if none.
 */
package com.melvetro.main.ui.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

val Context.activity: Activity?
  get() = when (this) {
    is Activity -> this
    is ContextWrapper -> this.baseContext.activity
    else -> null
  }
