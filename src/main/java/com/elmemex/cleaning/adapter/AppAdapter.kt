/*
 * Keeps an AppBean list ordered as items arrive. addItem inserts a new item before the first
 * existing item that the stored comparator ranks after it, and otherwise appends it.
 * addItemOnUseTime does the same using descending lastUseTimeInterval. sortItem re-sorts the whole
 * list and stores its comparator for later addItem calls, so addItem only keeps that order after
 * sortItem has run.
 */
package com.elmemex.cleaning.adapter

import com.elmemex.cleaning.bean.AppBean

class AppAdapter(
    layoutInt: Int,
    listData: MutableList<AppBean>
) : ListAdapter<AppBean>(layoutInt, listData) {
    // Default order never inserts ahead of existing items, so new items are appended
    private var sort: ((item1: AppBean, item2: AppBean) -> Int) = { _, _ -> 0 }

    /**
     * Starts with list in the order of comparator, which later addItem calls keep.
     */
    constructor(layoutInt: Int, list: List<AppBean>, comparator: Comparator<AppBean>) :
        this(layoutInt, list.toMutableList()) {
        sortItem(comparator::compare)
    }

    override fun addItem(item: AppBean) {
        // The loop below would not run on an empty list, so the first item is added directly.
        if (listData.isEmpty()) {
            super.addItem(item)
            return
        }
        for (index in 0 until listData.size) {
            val v = listData[index]
            // For example, with labels compared and the list [A, C], adding B fails at A and
            // inserts at index 1 before C. Adding D passes both and is appended.
            if (sort(item, v) < 0) {
                listData.add(index, item)
                notifyItemInserted(index)
                break
            }
            // Appending is reached only on the last index without an earlier break, so items that
            // compare equal go after existing ones.
            if (index == listData.size - 1) {
                super.addItem(item)
            }
        }
    }

    fun addItemOnUseTime(item: AppBean) {
        if (listData.isEmpty()) {
            super.addItem(item)
            return
        }
        for (index in 0 until listData.size) {
            val v = listData[index]
            // The strict comparison keeps the list in descending order of lastUseTimeInterval,
            // with ties placed after existing entries.
            if (item.lastUseTimeInterval > v.lastUseTimeInterval) {
                listData.add(index, item)
                notifyItemInserted(index)
                break
            }
            if (index == listData.size - 1) {
                super.addItem(item)
            }
        }
    }

    fun sortItem(sort: (item1: AppBean, item2: AppBean) -> Int) {
        listData.sortWith(Comparator { item1, item2 -> sort(item1, item2) })
        this.sort = sort
        notifyDataSetChanged()
    }

    fun removeItem(packageName: String) {
        // Removes only the first bean with that package name. An unknown name changes nothing.
        listData.firstOrNull { it.packageName == packageName }?.let { removeItem(it) }
    }
}
