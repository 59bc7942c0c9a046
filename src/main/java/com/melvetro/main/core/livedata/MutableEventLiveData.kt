package com.melvetro.main.core.livedata

/**
 * An EventLiveData that can be posted to from any thread.
 */
class MutableEventLiveData<T> : EventLiveData<T>() {
    fun postEvent(value: T) {
        postValue(value)
    }
}
