/*
 * Shows a flat list of file entries, binding each row's icon, name, date and size and a check view
 * that mirrors the bean's isCheck flag. Toggling the check view updates the bean in place and
 * reports it through the select or unselect callback. Tapping the row reports it through the item
 * callback. Any callback that was never set is skipped. Rows come from a private copy that only
 * setData and addItem change.
 */
package com.elmemex.cleaning.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.BaseViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AllFileBean

class FileAdapter(list: List<AllFileBean>) :
    RecyclerView.Adapter<BaseViewHolder>() {


    /**
     * ArrayList(list) copies the references, so later changes to the caller's list do not reach
     * the adapter, but the beans themselves are shared.
     */
    private val listData = ArrayList(list)

    fun setData(list: List<AllFileBean>) {
        listData.clear()
        listData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_file, parent, false)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        val data = listData[position]

        holder.setImage(R.id.fileIcon, data.fileIcon)
        holder.setText(R.id.fileTitle, data.fileName)
        holder.setText(R.id.fileTime, data.fileDate)
        holder.setText(R.id.fileSize, data.fileSize)

        //多选
        val checkView = holder.getView(R.id.checkView)
        checkView.isSelected = data.isCheck
        checkView.setOnClickListener {
            // The new flag comes from the view's current selection, not from the bean. For
            // example, an unselected view makes isCheck true, selects the view and calls
            // selectorAction.
            data.isCheck = !it.isSelected
            it.isSelected = data.isCheck
            if (it.isSelected) {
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

    private var selectorAction: ((AllFileBean) -> Unit)? = null
    private var unSelectorAction: ((AllFileBean) -> Unit)? = null
    private var onItemClick: ((AllFileBean) -> Unit)? = null

    fun setOnSelector(action: (AllFileBean) -> Unit) {
        selectorAction = action
    }

    fun setOnUnSelector(action: (AllFileBean) -> Unit) {
        unSelectorAction = action
    }

    fun setOnItemClick(action: (AllFileBean) -> Unit) {
        onItemClick = action
    }

    fun addItem(item: AllFileBean) {
        listData.add(item)
        // After the append, the new row sits at size - 1. For example, a list of 3 items gets the
        // new row at position 3.
        notifyItemInserted(listData.size - 1)
    }
}
