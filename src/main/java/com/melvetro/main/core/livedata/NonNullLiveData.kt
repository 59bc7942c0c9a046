package com.melvetro.main.core.livedata

import androidx.lifecycle.LiveData

/**
 * A LiveData that always holds a value, starting with [initial].
 */
open class NonNullLiveData<T : Any>(initial: T) : LiveData<T>(initial) {
    /**
     * The initial value and T : Any keep this non-null.
     */
    override fun getValue(): T = super.getValue()!!
}
