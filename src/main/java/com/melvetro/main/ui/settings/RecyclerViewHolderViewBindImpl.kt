/*
 * Builds the ViewHolder on binding.root, so itemView and binding share one layout; subclasses
 * define only V.bind.
 */
package com.melvetro.main.ui.settings

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KClass

abstract class RecyclerViewHolderViewBindImpl<T : Any, V : ViewBinding>(
    override val bindKClass: KClass<T>,
    override val binding: V,
) : RecyclerView.ViewHolder(binding.root),
    RecyclerViewHolderViewBind<T, V>
