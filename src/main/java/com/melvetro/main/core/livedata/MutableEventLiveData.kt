package com.melvetro.main.core.livedata

import android.os.Handler
import android.os.Looper

/**
 * An EventLiveData that can be posted to from any thread. Each event is delivered on the main
 * thread on its own: unlike postValue, events posted close together are not merged into the last.
 */
class MutableEventLiveData<T> : EventLiveData<T>() {
    private val mainThread = Handler(Looper.getMainLooper())

    fun postEvent(value: T) {
        // Each event is its own message, so none overwrites another before dispatch.
        mainThread.post { setValue(value) }
    }
}
