/*
 * A ViewPager that ignores swipes until paging is enabled, so page changes come only from code.
 */
package com.melvetro.main.ui.main

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {
    /**
     * A null context is force-unwrapped and throws NullPointerException.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    // Swipes are ignored unless paging has been enabled
    private var isPagingEnabled = false

    /**
     * When paging is disabled, this returns false without calling super, so the pager never
     * handles or consumes the touch.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = this.isPagingEnabled && super.onTouchEvent(event)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = this.isPagingEnabled && super.onInterceptTouchEvent(event)

    fun setPagingEnabled(enabled: Boolean) {
        isPagingEnabled = enabled
    }
}
