package com.melvetro.main.core.ktx

import android.os.Bundle
import android.os.Parcelable

/**
 * Stores [item] under its class's canonical name, the key readers pass to getParcelable. With
 * [onlyIfAbsent] the item is a default: an item already stored under that key is kept, while a
 * later plain putItem still replaces it.
 */
inline fun <reified T : Parcelable> Bundle.putItem(item: T, onlyIfAbsent: Boolean = false) {
    // The key is the canonical name of the declared type T, not of item's runtime class.
    val key = T::class.java.canonicalName
    if (onlyIfAbsent && containsKey(key)) return
    putParcelable(key, item)
}
