/*
 * Row holder whose setters find child views by id and cache them, so repeated binds of a reused
 * row do not search the view tree again.
 */
package com.elmemex.base.baseclass

import android.graphics.drawable.Drawable
import android.text.format.Formatter
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    fun getView(id: Int): View = getView<View>(id)

    @JvmName("getViewAs")
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T {
        // The first lookup of an id searches itemView and stores the result, and later calls
        // return it from views; the cast is unchecked, so a wrong T fails only where the result is
        // used.
        return (views[id] ?: itemView.findViewById<View>(id).also { views.put(id, it) }) as T
    }

    fun setText(id: Int, text: CharSequence?) {
        getView<TextView>(id).text = text
    }

    /**
     * A byte count, shown formatted, e.g. 1536 as "1.54 kB".
     */
    fun setText(id: Int, size: Long) {
        // Formatting uses the row's context, so units follow its locale.
        setText(id, Formatter.formatFileSize(itemView.context, size))
    }

    fun setImage(id: Int, @DrawableRes resId: Int) {
        getView<ImageView>(id).setImageResource(resId)
    }

    fun setImage(id: Int, drawable: Drawable?) {
        getView<ImageView>(id).setImageDrawable(drawable)
    }

    fun setViewSelect(id: Int, isSelect: Boolean) {
        getView(id).isSelected = isSelect
    }

    /**
     * Does the same as setViewSelect, and the selected state drives the view's look.
     */
    fun setImageSelect(id: Int, isSelect: Boolean) {
        getView(id).isSelected = isSelect
    }
}
