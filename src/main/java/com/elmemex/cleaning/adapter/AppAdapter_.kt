package com.elmemex.cleaning.adapter

import com.elmemex.cleaning.bean.AppBean

/**
 * Keeps its apps in the order of comparator; a new app goes before the first app it compares
 * below, after any it ties with.
 */
class AppAdapter_(
    layoutInt: Int,
    list: List<AppBean>,
    private val comparator: Comparator<AppBean>
) : ListAdapter<AppBean>(layoutInt, list.sortedWith(comparator).toMutableList()) {

    override fun addItem(item: AppBean) {
        val index = listData.indexOfFirst { comparator.compare(item, it) < 0 }
        if (index < 0) {
            super.addItem(item)
        } else {
            listData.add(index, item)
            notifyItemInserted(index)
        }
    }
}
