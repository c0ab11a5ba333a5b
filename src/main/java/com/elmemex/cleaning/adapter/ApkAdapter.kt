/*
 * Splits the given AppBean list into two collapsible sections by isInstall: beans with true go in
 * the first section, beans with false in the second, and each section has its own TitleBean_Group
 * header. Header rows show the section title, its fold state and a select-all toggle that sets
 * isCheck on every item in that section. Item rows show an icon, a label, a size and a checkbox. A
 * checkbox change keeps the header's isCheck in step with the section's items. Selection lives in
 * the beans' isCheck fields, so rows are redrawn from them on rebind, and changes are reported
 * through itemSelectListener.
 */
package com.elmemex.cleaning.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.BaseViewHolder
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AppBean
import com.elmemex.cleaning.bean.TitleBean_Group

class ApkAdapter(list: List<AppBean>) :
    BaseSectionAdapter<TitleBean_Group, AppBean>(listOf()) {
    init {
        // getOrPut creates a bucket only when a bean with that key turns up, so a missing key
        // means no beans, hence the empty-list fallbacks below.
        val map = mutableMapOf<Boolean, MutableList<AppBean>>()
        list.forEach {
            map.getOrPut(it.isInstall) {
                mutableListOf()
            }.add(it)
        }
        // Both sections are always added, even when empty. For example, beans with isInstall true,
        // false, true give two items in the first section and one in the second.
        super.setData(arrayListOf<SectionData<TitleBean_Group, AppBean>>().also {
            it.add(SectionData<TitleBean_Group, AppBean>().apply {
                groupData = TitleBean_Group().apply {
                    title = "已安装"
                }
                addAllItem(map[true] ?: listOf())
            })
            it.add(SectionData<TitleBean_Group, AppBean>().apply {
                groupData = TitleBean_Group().apply {
                    title = "未安装"
                }
                addAllItem(map[false] ?: listOf())
            })
        })
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup) = BaseViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_software_title_clean, parent, false)
    )

    override fun onCreateSubItemViewHolder(parent: ViewGroup) = BaseViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_software2_clean, parent, false)
    )

    override fun onFold(isFold: Boolean, treeData: SectionData<TitleBean_Group, AppBean>) {
        super.onFold(isFold, treeData)
        // Redraws the header so its fold indicator matches the new fold state.
        notifyItemChanged(treeData.groupPosition)
    }

    override fun onBindHeaderViewHolder(
        holder: BaseViewHolder,
        groupItem: TitleBean_Group?,
        treeData: SectionData<TitleBean_Group, AppBean>
    ) {
        groupItem?.apply {
            holder.setText(R.id.titleSoftware, title)
            holder.setViewSelect(R.id.isFold, treeData.isFold)
            holder.setViewSelect(R.id.allChoose, isCheck)
            // The listener is set again on every bind, so a recycled header view acts on the
            // section it currently shows.
            holder.getView<View>(R.id.allChoose).setOnClickListener {
                it.isSelected = !it.isSelected
                isCheck = it.isSelected
                treeData.itemData.toList().forEach { itemBean ->
                    itemBean.isCheck = it.isSelected
                }
                // A folded section shows no item rows. An open section's items sit right after its
                // header, from groupPosition + 1.
                if (!treeData.isFold) {
                    notifyItemRangeChanged(
                        treeData.groupPosition + 1,
                        treeData.itemData.size
                    )
                }
                itemSelectListener?.onSelectHeader(it.isSelected, treeData)
            }
        }
    }

    override fun onBindSubItemViewHolder(
        holder: BaseViewHolder,
        treeData: SectionData<TitleBean_Group, AppBean>,
        subItem: AppBean
    ) {
        // Falls back to the platform default app icon when icon is null or get() yields nothing.
        val drawable: Drawable? = subItem.icon?.get()
        if (drawable == null) {
            holder.setImage(R.id.appIcon, android.R.mipmap.sym_def_app_icon)
        } else {
            holder.setImage(R.id.appIcon, drawable)
        }
        holder.setText(R.id.appLabel, subItem.label)
        holder.setText(R.id.appDes, subItem.fileSize)
        holder.getView<View>(R.id.appChoose).isSelected = subItem.isCheck
        holder.getView<ImageView>(R.id.appChoose).setOnClickListener {
            it.isSelected = !it.isSelected
            subItem.isCheck = it.isSelected
            // The check includes the item just toggled. With three items and two checked, checking
            // the third makes all match, so the header becomes checked. Unchecking every item also
            // matches, which sets the header unchecked. A mixed section only clears a header that
            // was checked.
            val isAllSame = treeData.itemData.all { item ->
                item.isCheck == it.isSelected
            }
            if (isAllSame) {
                treeData.groupData?.isCheck = it.isSelected
                notifyItemChanged(treeData.groupPosition)
            } else if (treeData.groupData?.isCheck == true) {
                treeData.groupData?.isCheck = false
                notifyItemChanged(treeData.groupPosition)
            }
            itemSelectListener?.onSelectSubItem(it.isSelected, treeData, subItem)
        }
        // Tapping the row outside the checkbox reports a plain click, not a selection change.
        holder.itemView.setOnClickListener {
            itemSelectListener?.onClickSubItem(treeData, subItem)
        }
    }
}
