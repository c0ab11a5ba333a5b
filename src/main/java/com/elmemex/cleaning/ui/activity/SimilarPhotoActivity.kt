/*
 * Shows the groups of similar photos from PhotoCleanActivity.similarPhotoData as a sectioned grid.
 * A photo can be ticked on its own, or a whole group through its header. The adapter reports each
 * tick through ItemSelectListener, and this activity mirrors the ticks in deleteStack and
 * refreshes the clean button's size. After a confirm dialog the ticked files are deleted. Because
 * the adapter's sections are the same objects as the shared list, deleting also prunes that list,
 * so empty groups do not come back on a later visit.
 */
package com.elmemex.cleaning.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.BaseViewHolder
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.utils.showCleanSize
import java.io.File
import kotlinx.android.synthetic.main.frag_photo_clean.*

/**
 * 相似图片：按PhotoCleanActivity.similarPhotoData分组列出，多选删除
 */
class SimilarPhotoActivity : BaseActivity2(),
    BaseSectionAdapter.ItemSelectListener<TitleBean_Group, ImageBean> {

    // A set, so a photo ticked on its own and then again through its header is held once. It keeps
    // insertion order.
    private val deleteStack = LinkedHashSet<ImageBean>()
    // Built when the activity is constructed, from the shared list, before initView resets the
    // check marks.
    private val adapter = SimilarPhotoAdapter(PhotoCleanActivity.similarPhotoData)

    override fun getLayoutId(): Int {
        return R.layout.frag_photo_clean
    }

    override fun initView() {
        setContentText("相似图片")
        // Clears the check marks left from an earlier visit.
        PhotoCleanActivity.similarPhotoData.forEach { section ->
            section.groupData?.isCheck = false
            section.itemData.forEach { it.isCheck = false }
        }
        // A group title takes the whole row, its photos four to a row.
        photoRecyclerView.layoutManager = GridLayoutManager(this, 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) =
                    if (adapter.dataList.any { it.groupPosition == position }) 4 else 1
            }
        }
        photoRecyclerView.adapter = adapter
        adapter.itemSelectListener = this
    }

    override fun initListener() {
        photoCleanText.setOnClickListener {
            // The dialog's count is the number of chosen photos, placed into the askDelete format
            // string.
            AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.askDelete), deleteStack.size))
                .setPositiveButton(R.string.yes) { _, _ ->
                    deleteFile()
                }
                .setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    // Deletes each chosen file from disk, removes the beans from the adapter, and drops sections
    // left empty from the shared list. It then rebinds the adapter to that list and empties the
    // selection, which hides the clean button.
    private fun deleteFile() {
        deleteStack.forEach {
            File(it.absolutePath).delete()
        }
        // This runs before the pruning below, because the empty-group test looks at itemData only
        // after the beans have been taken out of it.
        adapter.removeAllItem(deleteStack)
        // The sections are those of similarPhotoData, so a group left empty is dropped there too.
        PhotoCleanActivity.similarPhotoData.removeAll { it.itemData.isEmpty() }
        adapter.setData(PhotoCleanActivity.similarPhotoData)
        // Cleared here so the next dialog counts only new picks.
        deleteStack.clear()
        upText()
    }

    private fun upText() = photoCleanText.showCleanSize(deleteStack)

    // A header tick adds or removes every photo of its group, whatever had been ticked one by one
    // before.
    override fun onSelectHeader(isSelect: Boolean, treeData: SectionData<TitleBean_Group, ImageBean>) {
        if (isSelect) deleteStack.addAll(treeData.itemData)
        else deleteStack.removeAll(treeData.itemData)
        upText()
    }

    override fun onSelectSubItem(
        isSelect: Boolean,
        treeData: SectionData<TitleBean_Group, ImageBean>,
        subItem: ImageBean
    ) {
        // A single tick adds or removes only that photo.
        if (isSelect) deleteStack.add(subItem) else deleteStack.remove(subItem)
        upText()
    }

    // Tapping a photo outside its check box does nothing on this screen.
    override fun onClickSubItem(treeData: SectionData<TitleBean_Group, ImageBean>, subItem: ImageBean) {
    }

    class SimilarPhotoAdapter(data: List<SectionData<TitleBean_Group, ImageBean>>) :
        BaseSectionAdapter<TitleBean_Group, ImageBean>(data) {

        override fun onCreateHeaderViewHolder(parent: ViewGroup) = BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photo_title_clean, parent, false)
        )

        override fun onCreateSubItemViewHolder(parent: ViewGroup) = BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photo_clean, parent, false)
        )

        /**
         * The header shows the group title and its photo count; a group of 3 shows the title
         * followed by （3张）.
         */
        override fun onBindHeaderViewHolder(
            holder: BaseViewHolder,
            groupItem: TitleBean_Group?,
            treeData: SectionData<TitleBean_Group, ImageBean>
        ) {
            // Without group data, the header row is left unbound.
            groupItem?.apply {
                holder.setText(R.id.photoGroupTitle, "$title（${treeData.itemData.size}张）")
                holder.setViewSelect(R.id.allChoose, isCheck)
                // The header's check sets every photo of the group to its new state.
                holder.getView<View>(R.id.allChoose).setOnClickListener {
                    // The view's selected state flips first and is then copied to the group and to
                    // each of its photos, so the model matches the screen.
                    it.isSelected = !it.isSelected
                    isCheck = it.isSelected
                    treeData.itemData.forEach { bean ->
                        bean.isCheck = it.isSelected
                    }
                    // The photo rows are on screen only while the group is unfolded. They follow
                    // the header, so a header at position 0 with 4 photos redraws positions 1 to
                    // 4.
                    if (!treeData.isFold) {
                        notifyItemRangeChanged(treeData.groupPosition + 1, treeData.itemData.size)
                    }
                    // Reports the header's new state so that deleteStack follows it.
                    itemSelectListener?.onSelectHeader(it.isSelected, treeData)
                }
            }
        }

        override fun onBindSubItemViewHolder(
            holder: BaseViewHolder,
            treeData: SectionData<TitleBean_Group, ImageBean>,
            subItem: ImageBean
        ) {
            val file = File(subItem.absolutePath)
            // Glide loads the cell's image straight from the file path.
            Glide.with(holder.itemView).load(file).into(holder.getView<ImageView>(R.id.photoImage))
            holder.setText(R.id.photoName, file.name)
            holder.setViewSelect(R.id.checkView, subItem.isCheck)
            holder.getView<View>(R.id.checkView).setOnClickListener {
                it.isSelected = !it.isSelected
                subItem.isCheck = it.isSelected
                // The header is checked only while every photo of its group is.
                val isAll = treeData.itemData.all { item -> item.isCheck }
                // The header is redrawn only when its state changes. Ticking the last unticked
                // photo of a group turns the header on, and unticking any photo turns it off.
                if (treeData.groupData?.isCheck != isAll) {
                    treeData.groupData?.isCheck = isAll
                    notifyItemChanged(treeData.groupPosition)
                }
                itemSelectListener?.onSelectSubItem(it.isSelected, treeData, subItem)
            }
            // A tap on the cell itself goes to onClickSubItem, which SimilarPhotoActivity leaves
            // empty.
            holder.itemView.setOnClickListener {
                itemSelectListener?.onClickSubItem(treeData, subItem)
            }
        }
    }
}
