/*
 * Keeps a private mutable list behind the read-only List interface and reports each change made
 * through its own methods to registered callbacks as an index-based event. Reads delegate to the
 * inner list. updateAll either swaps everything with one AllChanged event or reconciles through
 * the single-slot add, removeAt and update, so replaying its events in order turns the old
 * contents into the new.
 */
package com.melvetro.main.ui.settings

/**
 * 实现一个具有事件性的[List]
 */
class ListEvents<T> private constructor(
    // 仅用于区分主构造与公开的次构造
    primaryCreate: Unit,
    list: Iterable<T> = emptyList(),
    private val mutableList: MutableList<T> = list.toMutableList()
) : List<T> {

    /**
     * 回调事件.
     * 要尽量保证回调方法里少做耗时操作
     */
    sealed class ListEventsUpdate {
        class AllChanged : ListEventsUpdate()
        class ItemRemoved(val index: Int) : ListEventsUpdate()
        class ItemAdded(val index: Int) : ListEventsUpdate()
        class ItemChanged(val index: Int) : ListEventsUpdate()
    }

    /**
     * Both public constructors copy their input with toMutableList, so the caller's collection is
     * not shared.
     */
    constructor(list: Iterable<T>) : this(Unit, list)
    constructor(vararg item: T) : this(Unit, listOf(*item))

    /**
     * A set, so adding the same lambda instance twice still fires it once per event.
     */
    private val callbacks:MutableSet<(ListEventsUpdate)->Unit> = mutableSetOf()

    override val size: Int
        get() = mutableList.size

    fun addCallback(callback: (ListEventsUpdate) -> Unit):Boolean{
        return callbacks.add(callback)
    }

    fun removeCallback(callback: (ListEventsUpdate) -> Unit):Boolean{
        return callbacks.remove(callback)
    }

    /**
     * Listeners run synchronously on the caller's thread; one that throws stops those after it.
     */
    private fun update(listeners: Set<(ListEventsUpdate) -> Unit>, listEventsUpdate: ListEventsUpdate) {
        listeners.forEach {
            it.invoke(listEventsUpdate)
        }
    }

    fun add(item: T, index: Int = size) {
        mutableList.add(index, item)
        update(callbacks, ListEventsUpdate.ItemAdded(index))
    }

    fun removeAt(index: Int) {
        mutableList.removeAt(index)
        update(callbacks, ListEventsUpdate.ItemRemoved(index))
    }

    /**
     * Remove then insert at one index, sending a single ItemChanged rather than a remove/add pair.
     */
    fun update(item: T, index: Int) {
        mutableList.removeAt(index)
        mutableList.add(index, item)
        update(callbacks, ListEventsUpdate.ItemChanged(index))
    }

    /**
     * The list is iterated several times, so it must yield the same items on each pass.
     */
    fun updateAll(list: Iterable<T>, refreshAll: Boolean = false) {
        if (refreshAll) {
            mutableList.clear()
            mutableList.addAll(list)
            update(callbacks, ListEventsUpdate.AllChanged())
            return
        }
        // Walks backwards so a removal never shifts a slot still to be checked; e.g. [a,b,c]
        // against [c,a,d] removes b, leaving [a,c].
        var i = mutableList.size
        while (--i >= 0) {
            if (list.contains(mutableList[i]).not()) {
                removeAt(i)
            }
        }
        // Inserts missing items at their target index: [a,c] gains d at 2, giving [a,c,d]; the
        // next pass rewrites slots 0 and 1 to reach [c,a,d].
        list.forEachIndexed { index, t ->
            if (mutableList.contains(t).not()) {
                add(t, index)
            }
        }
        // Equal items in either list can leave it short or long here: a missing slot is added
        // and what is left past the end is removed.
        list.forEachIndexed { index, t ->
            if (index > mutableList.lastIndex) {
                add(t, index)
            } else if (mutableList[index] != t) {
                update(t, index)
            }
        }
        // Trims from the end so each ItemRemoved index is the current last slot.
        while (mutableList.size > list.count()) {
            removeAt(mutableList.lastIndex)
        }
    }

    override fun contains(element: T): Boolean {
        return mutableList.contains(element)
    }

    override fun containsAll(elements: Collection<T>): Boolean {
        return mutableList.containsAll(elements)
    }

    override fun get(index: Int): T {
        return mutableList.get(index)
    }

    override fun indexOf(element: T): Int {
        return mutableList.indexOf(element)
    }

    override fun isEmpty(): Boolean {
        return mutableList.isEmpty()
    }

    override fun iterator(): Iterator<T> {
        return mutableList.iterator()
    }

    override fun lastIndexOf(element: T): Int {
        return mutableList.lastIndexOf(element)
    }

    override fun listIterator(): ListIterator<T> {
        return mutableList.listIterator()
    }

    override fun listIterator(index: Int): ListIterator<T> {
        return mutableList.listIterator(index)
    }

    /**
     * Returns a view backed by the inner list, not a copy.
     */
    override fun subList(fromIndex: Int, toIndex: Int): List<T> {
        return mutableList.subList(fromIndex, toIndex)
    }
}
