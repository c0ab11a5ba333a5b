/*
 * Generic list adapter whose rows all use one layout and are filled by the bindView callback.
 */
package com.elmemex.cleaning.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.BaseViewHolder

/**
 * One row of layoutInt per entry of listData; each row is filled by bindView.
 */
open class ListAdapter<T>(
    private val layoutInt: Int,
    val listData: MutableList<T>
) : RecyclerView.Adapter<BaseViewHolder>() {

    var bindView: ((holder: BaseViewHolder, item: T) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BaseViewHolder(
        LayoutInflater.from(parent.context).inflate(layoutInt, parent, false)
    )

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // With no bindView set, rows stay as inflated.
        bindView?.invoke(holder, listData[position])
    }

    override fun getItemCount() = listData.size

    open fun addItem(item: T) {
        listData.add(item)
        // New items go at the end, and only that row is announced.
        notifyItemInserted(listData.size - 1)
    }

    open fun removeItem(item: T) {
        val index = listData.indexOf(item)
        // Removes the first equal entry, and an item not in the list is ignored.
        if (index < 0) return
        listData.removeAt(index)
        notifyItemRemoved(index)
    }
}
