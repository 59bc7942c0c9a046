/*
 * Makes setValue and postValue public so holders can replace the non-null value.
 */
package com.melvetro.main.core.livedata

class NonNullMutableLiveData<T : Any>(initial: T) : NonNullLiveData<T>(initial) {
    public override fun setValue(value: T) {
        super.setValue(value)
    }

    public override fun postValue(value: T) {
        super.postValue(value)
    }
}
