/*
 * Drives a RecyclerView from a ListEvents list, mapping each item class to a view holder factory
 * registered through the builder. For each position, getItemViewType picks the creator whose class
 * sits closest in the item's supertype chain. onCreateViewHolder builds a holder from that index,
 * and onBindViewHolder checks the item's class again before binding. A callback on the list turns
 * its update events into notify calls.
 */
package com.melvetro.main.ui.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KClass

open class RecyclerAdapterBinding<T : Any>(
    protected val types: List<ViewHolderCreator<out T, *>>,
    listEvents: ListEvents<T> = ListEvents<T>()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    constructor(recyclerAdapterBindingBuilder: RecyclerAdapterBindingBuilder<T>.() -> Unit) :
            this(ListEvents<T>(), recyclerAdapterBindingBuilder)

    constructor(
        listEvents: ListEvents<T> = ListEvents<T>(),
        recyclerAdapterBindingBuilder: RecyclerAdapterBindingBuilder<T>.() -> Unit
    ) :
            this(RecyclerAdapterBindingBuilder(builder = recyclerAdapterBindingBuilder).types, listEvents)

    /**
     * Maps each list update to the matching RecyclerView notification, so only changed positions
     * are signalled unless everything changed.
     */
    private val callback: (ListEvents.ListEventsUpdate) -> Unit = {
        when (it) {
            is ListEvents.ListEventsUpdate.AllChanged -> notifyDataSetChanged()
            is ListEvents.ListEventsUpdate.ItemAdded -> notifyItemInserted(it.index)
            is ListEvents.ListEventsUpdate.ItemRemoved -> notifyItemRemoved(it.index)
            is ListEvents.ListEventsUpdate.ItemChanged -> notifyItemChanged(it.index)
        }
    }
    var listEvents: ListEvents<T> = listEvents
        set(value) {
            // updateAll runs on the old list while the callback is still registered, so anything
            // it reports reaches this adapter before the callback moves to the new list.
            listEvents.updateAll(value)
            listEvents.removeCallback(callback)
            field = value
            listEvents.addCallback(callback)
        }
        get() = field

    init {
        listEvents.addCallback(callback)
    }

    final override fun getItemCount(): Int {
        return listEvents.size
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bindItem = listEvents[position]
        // attemptBind gives false for a null item or one outside the holder's class, which means
        // the view type chosen for this position no longer fits its item.
        if (!(holder as RecyclerViewHolderBind<*>).attemptBind(bindItem)) {
            throw RuntimeException("Expected to Bind type ${bindItem::class} but current view type is ${holder.bindKClass} at position $position")
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is an index into types, as returned by getItemViewType.
        return types[viewType].onCreate(LayoutInflater.from(parent.context), parent)
    }

    private fun KClass<out Any>.getTypeMatchDepth(typeMatch: KClass<out T>): Int? {
        // Gives 0 for the exact class, otherwise the supertype depth, for example 1 for a direct
        // parent.
        return if (this == typeMatch) 0 else supertypeDepth(this, typeMatch, 1)
    }

    // Smallest depth at which typeMatch appears among the supertypes of kClass, or null if it never does.
    private fun supertypeDepth(
        kClass: KClass<out Any>,
        typeMatch: KClass<out T>,
        depth: Int
    ): Int? {
        // Walks every supertype branch recursively and keeps the minimum depth; the index paired
        // with each depth never reaches the result.
        return kClass.supertypes.mapIndexedNotNull { index, type ->
            if (type.classifier == typeMatch) {
                index to depth
            } else {
                (type.classifier as? KClass<out Any>)?.let {
                    supertypeDepth(
                        it,
                        typeMatch,
                        depth + 1
                    )
                }?.let {
                    index to it
                }
            }
        }.sortedBy {
            it.second
        }.firstOrNull()?.second
    }

    // Picks the creator whose type is the closest match to the item's class.
    final override fun getItemViewType(position: Int): Int {
        // Example: with C : B and B : A, and both creators accepting C, a creator for A at index 0
        // has depth 2 and one for B at index 1 has depth 1, so index 1 is returned. A null item
        // throws here.
        val itemClass = listEvents[position]!!::class
        val indexes: List<Pair<Int, Int?>> =
            types.mapIndexedNotNull { index: Int, creator: ViewHolderCreator<out T, *> ->
                if (creator.isSameType(itemClass)) {
                    index to itemClass.getTypeMatchDepth(creator.kClass)
                } else {
                    null
                }
            }
        return indexes.sortedBy {
            it.second ?: -1
        }.firstOrNull()?.first ?: throw RuntimeException("Expected View Type for $itemClass but none found at position $position")
    }

    class RecyclerAdapterBindingBuilder<T : Any>(
        val types: MutableList<ViewHolderCreator<out T, *>> = mutableListOf(),
        val builder: RecyclerAdapterBindingBuilder<T>.() -> Unit = {}
    ) :
        MutableList<ViewHolderCreator<out T, *>> by types {
        init {
            // Runs the DSL lambda during construction, so types is filled before the adapter
            // constructor reads it.
            builder()
        }

        // Registers a factory whose holder must be both a ViewHolder and a binder for this item
        // class.
        inline fun <OUT_T : T, reified RV> KClass<OUT_T>.addRecyclerViewHolder(
            noinline recyclerViewHolder: (LayoutInflater, ViewGroup) -> RV
        ) where RV : RecyclerView.ViewHolder, RV : RecyclerViewHolderBind<OUT_T> =
            addRecyclerViewHolder(
                ViewHolderCreator(
                    this,
                    recyclerViewHolder
                )
            )

        // Inflates without attaching to the parent, because RecyclerView adds the item view
        // itself.
        inline fun <OUT_T : T, reified V : ViewBinding> KClass<OUT_T>.addRecyclerViewHolder(
            noinline inflate: (inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) -> V,
            noinline bind: (binding: V, value: OUT_T) -> Unit
        ) =
            addRecyclerViewHolder(ViewHolderCreator(this) { inflater: LayoutInflater, parent: ViewGroup ->
                val binding = inflate(inflater, parent, false)
                // The binding is passed to the bind lambda as its first argument.
                object : RecyclerViewHolderViewBindImpl<OUT_T, V>(this, binding) {
                    override fun V.bind(value: OUT_T) {
                        bind(this, value)
                    }
                }
            })

        // Duplicates are kept, since types is a plain list.
        fun <OUT_T : T> addRecyclerViewHolder(holderCreator: ViewHolderCreator<OUT_T, *>): Boolean {
            return types.add(holderCreator)
        }
    }


}
