/*
 * Pairs a KClass with a factory that inflates a bindable ViewHolder under a parent, so callers can
 * pick a creator by an item's class. The companion builders wrap an inflate function and a bind
 * lambda in an anonymous holder, one over a plain View and one over a ViewBinding.
 */
package com.melvetro.main.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KClass
import kotlin.reflect.full.isSubclassOf

class ViewHolderCreator<T : Any, RV>(
    val kClass: KClass<T>,
    val onCreate: (inflater: LayoutInflater, parent: ViewGroup) -> RV,
) where RV : RecyclerView.ViewHolder, RV : RecyclerViewHolderBind<T> {
    /**
     * Exact matches short-circuit before the reflective subclass check; subclasses of kClass also
     * match.
     */
    fun isSameType(item: KClass<*>) = item == kClass || item.isSubclassOf(kClass)

    companion object {
        fun <T : Any, V : View> createView(
            item: KClass<T>,
            inflate: (LayoutInflater, ViewGroup, Boolean) -> V,
            bind: (view: V, item: T) -> Unit,
        ): ViewHolderCreator<T, RecyclerViewHolderBindImpl<T>> =
            ViewHolderCreator(item) { inflater, parent ->
                val view = inflate(inflater, parent, false)
                // Inflated with attachToParent false, because RecyclerView attaches the holder's
                // view itself.
                object : RecyclerViewHolderBindImpl<T>(item, view) {
                    override fun bind(value: T) = bind(view, value)
                }
            }


        fun <T : Any, V : ViewBinding> create(
            item: KClass<T>,
            inflate: (LayoutInflater, ViewGroup, Boolean) -> V,
            bind: (binding: V, item: T) -> Unit,
        ): ViewHolderCreator<T, RecyclerViewHolderViewBindImpl<T, V>> =
            ViewHolderCreator(item) { inflater, parent ->
                val binding = inflate(inflater, parent, false)
                object : RecyclerViewHolderViewBindImpl<T, V>(item, binding) {
                    // The two-argument call resolves to the bind lambda, not this extension; this
                    // is the binding.
                    override fun V.bind(value: T) = bind(this, value)
                }
            }
    }
}
