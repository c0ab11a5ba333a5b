package com.elmemex.base.baseclass

import java.util.concurrent.atomic.AtomicInteger

/**
 * One section of a BaseSectionAdapter: a header (groupData) and its items (itemData).
 * groupPosition is the adapter position of the header row; the adapter keeps it current.
 */
open class SectionData<T, V> {

    companion object {
        private val nextId = AtomicInteger()
    }

    var groupData: T? = null

    val itemData = ArrayList<V>()

    /**
     * A folded section shows only its header row.
     */
    var isFold = false

    var groupPosition = 0

    /**
     * Distinct per section unless a caller sets it.
     */
    var id = nextId.getAndIncrement()

    open fun addItem(item: V): Boolean = itemData.add(item)

    open fun addAllItem(c: Collection<V>): Boolean = itemData.addAll(c)

    open fun removeItem(item: V): Boolean = itemData.remove(item)

    open fun removeAllItem(c: Collection<V>): Boolean = itemData.removeAll(c)

    open fun clearItem() {
        itemData.clear()
    }
}
