package com.melvetro.main.core.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * A LiveData for single-shot events: an observer only receives values set after it started
 * observing, so an event that already happened is not replayed to a new observer. Every observer
 * registered at the time receives the event.
 */
open class EventLiveData<T> : LiveData<T>() {
    private var eventCount = 0
    private val wrappers = mutableMapOf<Observer<in T>, Observer<T>>()

    /**
     * One wrapper per observer, so observing again with the same observer keeps its original
     * starting count.
     */
    private fun wrap(observer: Observer<in T>): Observer<T> = wrappers.getOrPut(observer) {
        val since = eventCount
        // Only values set after wrapping pass. For example, with since=2 the current value is
        // skipped until the next setValue makes the count 3.
        Observer<T> { if (eventCount > since) observer.onChanged(it) }
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, wrap(observer))
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(wrap(observer))
    }

    override fun removeObserver(observer: Observer<in T>) {
        // LiveData itself removes the wrapper when an owner is destroyed, so both forms are handled.
        val wrapper = wrappers.remove(observer)
            ?: wrappers.entries.firstOrNull { it.value === observer }?.let { wrappers.remove(it.key) }
        if (wrapper != null) super.removeObserver(wrapper) else super.removeObserver(observer)
    }

    override fun setValue(value: T) {
        // Counted before dispatch, so the wrappers compare against the new count.
        eventCount++
        super.setValue(value)
    }
}
