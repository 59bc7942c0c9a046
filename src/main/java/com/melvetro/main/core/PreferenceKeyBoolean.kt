/*
 * A boolean preference key whose get and set go through AppPreferences, defaulting to false with
 * no title unless overridden.
 */
package com.melvetro.main.core

interface PreferenceKeyBoolean {
    fun get(): Boolean = AppPreferences.get(this)

    fun set(item: Boolean) {
        AppPreferences.set(this, item)
    }

    val key: String

    val defValue: Boolean
        get() = false

    val title: String?
        get() = null
}
