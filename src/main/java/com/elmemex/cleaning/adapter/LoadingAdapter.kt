/*
 * Drives section headers for grouped file results, showing each group's title, fold state,
 * select-all state and total size. A ViewSwitcher on each header shows a loading animation while
 * isFinished is false. Until then, headers bound are remembered by group id so the animation can
 * be stopped on all of them at once. Select-all taps and fold switching are gated on isFinished,
 * so groups cannot be changed while loading.
 */
package com.elmemex.cleaning.adapter

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ViewSwitcher
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.BaseViewHolder
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.view.SmallLoading

abstract class LoadingAdapter<T : FileBean>(
    data: List<SectionData<TitleBean_Group, T>>
) : BaseSectionAdapter<TitleBean_Group, T>(data) {

    var isFinished = false
        set(value) {
            // Only a change to true takes effect. Setting false, or setting the same value again,
            // is ignored, so once finished the flag stays true.
            if (field != value) {
                if (value) {
                    field = value
                    saveViewSwitcher.values.forEach {
                        loadingViewSwitch(false, it)
                    }
                    saveViewSwitcher.clear()
                }
            }
        }

    /**
     * Holds one switcher per group id. A header rebound for the same group replaces the earlier
     * entry.
     */
    private val saveViewSwitcher = HashMap<Int, ViewSwitcher>()

    override fun onCreateHeaderViewHolder(parent: ViewGroup): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_loading_title_clean, parent, false)
        return BaseViewHolder(view)
    }

    override fun onBindHeaderViewHolder(
        holder: BaseViewHolder,
        groupItem: TitleBean_Group?,
        treeData: SectionData<TitleBean_Group, T>
    ) {
        if (groupItem == null) return
        holder.setText(R.id.title, groupItem.title)
        holder.setImageSelect(R.id.foldIcon, treeData.isFold)
        holder.setImageSelect(R.id.allChoose, groupItem.isCheck)

        // Uses the running total kept by FileSectionData when it is available. Otherwise it sums
        // fileSize over the items, counting any item whose read throws as 0.
        val fileSize = if (treeData is FileSectionData<*, *>) {
            treeData.totalSize
        } else {
            treeData.itemData.map {
                try {
                    it.fileSize
                } catch (e: Exception) {
                    0L
                }
            }.sum()
        }
        holder.setText(
            R.id.groupSize,
            Formatter.formatFileSize(holder.itemView.context, fileSize)
        )

        //全选
        holder.getView(R.id.allChoose).setOnClickListener {
            if (!isFinished) return@setOnClickListener
            it.isSelected = !it.isSelected
            groupItem.isCheck = it.isSelected
            // Iterates a snapshot of the items while each bean's flag is set to the header's new
            // state.
            treeData.itemData.toList().forEach { bean ->
                bean.isCheck = it.isSelected
            }

            if (!treeData.isFold) {
                // Item rows follow their header, so an expanded group at position 4 with 3 items
                // refreshes rows 5 to 7.
                notifyItemRangeChanged(treeData.groupPosition + 1, treeData.itemData.size)
            }

            itemSelectListener?.onSelectHeader(it.isSelected, treeData)
        }

        val viewSwitcher = holder.getView<ViewSwitcher>(R.id.viewSwitcher)
        if (!isFinished) {
            saveViewSwitcher[treeData.id] = viewSwitcher
            //loading
            loadingViewSwitch(true, viewSwitcher)
        } else {
            loadingViewSwitch(false, viewSwitcher)
        }
    }

    override fun isOpenFoldSwitch(): Boolean {
        return this.isFinished
    }

    /**
     * A ViewSwitcher holds two children and showNext flips between them. With true, it makes sure
     * SmallLoading is the shown child and animating. With false, it moves away from SmallLoading,
     * or simply stops it if it is already hidden.
     */
    private fun loadingViewSwitch(isFirst: Boolean, viewSwitch: ViewSwitcher) {
        val current = viewSwitch.currentView
        if (isFirst) {
            //显示加载动画
            if (current is SmallLoading) {
                current.startAnim()
            } else {
                viewSwitch.showNext()
                (viewSwitch.currentView as? SmallLoading)?.startAnim()
            }
        } else {
            //隐藏加载动画
            if (current is SmallLoading) {
                viewSwitch.showNext()
                current.stopAnim()
            } else {
                (viewSwitch.nextView as? SmallLoading)?.stopAnim()
            }
        }
    }
}
