/*
 * Binds the junk sections onto BaseSectionAdapter rows. Checking a header checks all of its rows,
 * and checking a row sets the header from whether all rows are checked. The beans' isCheck flags
 * are the shared state: views are only toggled and then mirrored into them, and itemSelectListener
 * hears every change.
 */
package com.elmemex.cleaning.adapter

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewSwitcher
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.BaseViewHolder
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.TitleBean_Group
import java.io.File

/**
 * The junk list: a header per section (title, size, fold, select all) and a row per app's
 * garbage. CleanActivity hands the sections over once the scan is done, so headers show their
 * size rather than the loading view.
 */
class CleanAdapter : BaseSectionAdapter<TitleBean_Group, GarbageBean>(listOf()) {

    override fun onCreateHeaderViewHolder(parent: ViewGroup) = BaseViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_loading_title_clean, parent, false)
    )

    override fun onCreateSubItemViewHolder(parent: ViewGroup) = BaseViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_garbage_clean, parent, false)
    )

    override fun onFold(isFold: Boolean, treeData: SectionData<TitleBean_Group, GarbageBean>) {
        // The header is re-bound after folding so its fold icon shows the new state.
        super.onFold(isFold, treeData)
        notifyItemChanged(treeData.groupPosition)
    }

    override fun onBindHeaderViewHolder(
        holder: BaseViewHolder,
        groupItem: TitleBean_Group?,
        treeData: SectionData<TitleBean_Group, GarbageBean>
    ) {
        // A section without groupData leaves its header row as inflated.
        if (groupItem == null) return
        holder.setText(R.id.title, groupItem.title)
        holder.setImageSelect(R.id.foldIcon, treeData.isFold)
        holder.setImageSelect(R.id.allChoose, groupItem.isCheck)
        // The header size is the sum of its rows' sizes, so 1536 and 512 bytes give 2048, shown as
        // "2.05 kB".
        holder.setText(R.id.groupSize, treeData.itemData.sumOf { it.fileSize })
        // Child 1 is the size view; the loading view is not shown once the sections are handed
        // over.
        holder.getView<ViewSwitcher>(R.id.viewSwitcher).displayedChild = 1

        //全选
        holder.getView(R.id.allChoose).setOnClickListener {
            // The new state comes from the view's own state, and then every row of the section
            // copies it.
            it.isSelected = !it.isSelected
            groupItem.isCheck = it.isSelected
            treeData.itemData.forEach { bean ->
                bean.isCheck = it.isSelected
            }
            // Rows are refreshed only while the section is unfolded, since folded rows are not in
            // the list.
            if (!treeData.isFold) {
                notifyItemRangeChanged(treeData.groupPosition + 1, treeData.itemData.size)
            }
            itemSelectListener?.onSelectHeader(it.isSelected, treeData)
        }
    }

    override fun onBindSubItemViewHolder(
        holder: BaseViewHolder,
        treeData: SectionData<TitleBean_Group, GarbageBean>,
        subItem: GarbageBean
    ) {
        // Beans of installed apps carry only the package name: label and icon come from the system.
        val packageManager = holder.itemView.context.packageManager
        // Stays null when the bean has no package name or the package is not installed.
        val info = subItem.packageName?.let {
            try {
                packageManager.getApplicationInfo(it, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
        holder.setImage(R.id.garbageIcon, subItem.icon ?: info?.loadIcon(packageManager))
        // The name is the bean's own app name, then the system label, then the file name of the
        // first item's path.
        holder.setText(
            R.id.garbageName, subItem.appName ?: info?.loadLabel(packageManager)
                ?: File(subItem.items.first().path).name
        )
        // Descriptions are shown once each, empty ones skipped, joined with commas.
        holder.setText(R.id.garbageDes, subItem.items.map { it.des }.filter { it.isNotEmpty() }.distinct().joinToString())
        holder.setText(R.id.garbageSize, subItem.fileSize)
        // The state is set from the bean on every bind, since holders are reused across rows.
        holder.getView(R.id.garbageChoose).isSelected = subItem.isCheck
        holder.getView(R.id.garbageChoose).setOnClickListener {
            it.isSelected = !it.isSelected
            subItem.isCheck = it.isSelected
            // The header is checked only while every row of its section is.
            val isAll = treeData.itemData.all { bean -> bean.isCheck }
            // The header is re-bound only when its checked state actually changes.
            if (treeData.groupData?.isCheck != isAll) {
                treeData.groupData?.isCheck = isAll
                notifyItemChanged(treeData.groupPosition)
            }
            itemSelectListener?.onSelectSubItem(it.isSelected, treeData, subItem)
        }
    }
}
