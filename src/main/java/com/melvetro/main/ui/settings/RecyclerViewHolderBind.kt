/*
 * Lets a view holder check an item's runtime class before binding it.
 */
package com.melvetro.main.ui.settings

import kotlin.reflect.KClass
import kotlin.reflect.full.isSubclassOf

interface RecyclerViewHolderBind<T : Any> {
    fun bind(value: T)
    val bindKClass: KClass<T>
    fun isSameType(item: KClass<*>) = item == bindKClass || item.isSubclassOf(bindKClass)
    /**
     * Null, or a class outside bindKClass's hierarchy, gives false and skips bind.
     */
    fun attemptBind(bindItem: Any?): Boolean {
        return bindItem?.let {
            isSameType(it::class).also { isSameType ->
                if (isSameType) bind(
                    bindItem as T
                )
            }
        } == true
    }
}
