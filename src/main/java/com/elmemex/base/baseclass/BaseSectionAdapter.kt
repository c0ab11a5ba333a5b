package com.elmemex.base.baseclass

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows each section as its header row followed, unless folded, by one row per item. Tapping a
 * header folds or unfolds it while isOpenFoldSwitch() is true.
 */
abstract class BaseSectionAdapter<T, V>(data: List<SectionData<T, V>>) :
    RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_SUB_ITEM = 1
    }

    interface ItemSelectListener<T, V> {
        fun onSelectHeader(isSelect: Boolean, treeData: SectionData<T, V>)

        fun onSelectSubItem(isSelect: Boolean, treeData: SectionData<T, V>, subItem: V)

        fun onClickSubItem(treeData: SectionData<T, V>, subItem: V)
    }

    private val sections = ArrayList(data)

    var dataList: List<SectionData<T, V>>
        get() = sections
        set(value) = setData(value)

    var itemSelectListener: ItemSelectListener<T, V>? = null

    fun setData(list: List<SectionData<T, V>>) {
        sections.clear()
        sections.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Removes the given items from every section.
     */
    fun removeAllItem(items: Collection<V>) {
        sections.forEach { it.removeAllItem(items) }
        notifyDataSetChanged()
    }

    open fun isOpenFoldSwitch() = true

    /**
     * Stores the new fold state and inserts or removes the section's item rows.
     */
    open fun onFold(isFold: Boolean, treeData: SectionData<T, V>) {
        if (treeData.isFold == isFold) return
        treeData.isFold = isFold
        updatePositions()
        val start = treeData.groupPosition + 1
        val count = treeData.itemData.size
        if (isFold) notifyItemRangeRemoved(start, count) else notifyItemRangeInserted(start, count)
    }

    abstract fun onCreateHeaderViewHolder(parent: ViewGroup): BaseViewHolder

    abstract fun onCreateSubItemViewHolder(parent: ViewGroup): BaseViewHolder

    abstract fun onBindHeaderViewHolder(
        holder: BaseViewHolder,
        groupItem: T?,
        treeData: SectionData<T, V>
    )

    abstract fun onBindSubItemViewHolder(
        holder: BaseViewHolder,
        treeData: SectionData<T, V>,
        subItem: V
    )

    /**
     * Sets every section's groupPosition and returns the row count. Sections may change between
     * calls, so positions are worked out again each time.
     */
    private fun updatePositions(): Int {
        var position = 0
        sections.forEach {
            it.groupPosition = position
            position += 1 + if (it.isFold) 0 else it.itemData.size
        }
        return position
    }

    /**
     * The section at position and the item index in it, -1 for its header row.
     */
    private fun find(position: Int): Pair<SectionData<T, V>, Int> {
        updatePositions()
        val section = sections.last { it.groupPosition <= position }
        return section to position - section.groupPosition - 1
    }

    override fun getItemCount() = updatePositions()

    override fun getItemViewType(position: Int) =
        if (find(position).second < 0) TYPE_HEADER else TYPE_SUB_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        if (viewType == TYPE_HEADER) onCreateHeaderViewHolder(parent)
        else onCreateSubItemViewHolder(parent)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val (section, index) = find(position)
        if (index < 0) {
            holder.itemView.setOnClickListener {
                if (isOpenFoldSwitch()) onFold(!section.isFold, section)
            }
            onBindHeaderViewHolder(holder, section.groupData, section)
        } else {
            onBindSubItemViewHolder(holder, section, section.itemData[index])
        }
    }
}
