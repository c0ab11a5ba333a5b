/*
 * Grid of media files, each cell a Glide thumbnail and the file name. Its check view flips the
 * bean's isCheck and reports the change through the selector or unselector callback, while a tap
 * on the cell goes to onItemClick. Callbacks can be set at any time, and any left unset are
 * skipped.
 */
package com.elmemex.cleaning.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.elmemex.base.baseclass.BaseViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.FileBean
import java.io.File

/**
 * 图片/视频网格，每格一张缩略图，可多选
 */
class PhotoAdapter(list: List<FileBean>) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * The adapter holds its own list, so later changes to the passed list are not shown.
     */
    private val listData = ArrayList(list)

    fun setData(list: List<FileBean>) {
        listData.clear()
        listData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_photo_clean, parent, false)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val data = listData[position]
        // The thumbnail and name both come from the bean's absolute path.
        val file = File(data.absolutePath)
        // Glide also takes a frame of a video file as its thumbnail.
        Glide.with(holder.itemView).load(file).into(holder.getView<ImageView>(R.id.photoImage))
        holder.setText(R.id.photoName, file.name)

        //多选
        val checkView = holder.getView<View>(R.id.checkView)
        checkView.isSelected = data.isCheck
        checkView.setOnClickListener {
            // The new state comes from the view's current state, and then the view mirrors the
            // bean.
            data.isCheck = !it.isSelected
            it.isSelected = data.isCheck
            if (it.isSelected) {
                // Only one of the two callbacks runs per tap, chosen by the new state.
                selectorAction?.invoke(data)
            } else {
                unSelectorAction?.invoke(data)
            }
        }

        //条目点击
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(data)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * Setting these after binding still works, since the listeners read the fields when clicked.
     */
    private var selectorAction: ((FileBean) -> Unit)? = null
    private var unSelectorAction: ((FileBean) -> Unit)? = null
    private var onItemClick: ((FileBean) -> Unit)? = null

    fun setOnSelector(action: (FileBean) -> Unit) {
        selectorAction = action
    }

    fun setOnUnSelector(action: (FileBean) -> Unit) {
        unSelectorAction = action
    }

    fun setOnItemClick(action: (FileBean) -> Unit) {
        onItemClick = action
    }

    fun addItem(item: FileBean) {
        listData.add(item)
        // Appends one cell at the end without re-binding the others.
        notifyItemInserted(listData.size - 1)
    }
}
