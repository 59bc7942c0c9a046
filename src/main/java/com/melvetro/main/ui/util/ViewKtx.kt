/*
 * View helpers that reach the hosting Activity or BaseActivity through the view's context, and
 * switch visibility between VISIBLE and INVISIBLE.
 */
package com.melvetro.main.ui.util

import android.app.Activity
import android.view.View

import com.melvetro.main.core.base.BaseActivity

val View.activity: Activity?
  get() = this.context?.activity

val View.baseActivity: BaseActivity?
  get() = activity as? BaseActivity

fun View.setVisibleElseInvisible(visible: Boolean) {
  this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}
