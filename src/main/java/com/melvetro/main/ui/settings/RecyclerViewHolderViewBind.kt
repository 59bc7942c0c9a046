/*
 * Routes bind(value) into an extension on binding, so implementors reach their views through the
 * receiver.
 */
package com.melvetro.main.ui.settings

import androidx.viewbinding.ViewBinding

interface RecyclerViewHolderViewBind<T : Any, V : ViewBinding> : RecyclerViewHolderBind<T> {
    val binding: V

    fun V.bind(value: T)

    override fun bind(value: T) = binding.bind(value)
}
