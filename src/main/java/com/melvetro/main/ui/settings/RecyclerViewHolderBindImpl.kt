/*
 * Adapts a plain itemView into a ViewHolder that reports bindKClass; subclasses still supply
 * bind(value).
 */
package com.melvetro.main.ui.settings

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass

abstract class RecyclerViewHolderBindImpl<T : Any>(
    override val bindKClass: KClass<T>,
    itemView: View,
) : RecyclerView.ViewHolder(itemView), RecyclerViewHolderBind<T>
