package com.elmemex.cleaning.adapter

import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.bean.FileBean

/**
 * Keeps totalSize as the sum of fileSize over the items passed through these methods. It is
 * adjusted before the base call, whether or not that call reports a change.
 */
class FileSectionData<T, V : FileBean> : SectionData<T, V>() {

    var totalSize = 0L

    override fun addItem(item: V): Boolean {
        totalSize += item.fileSize
        return super.addItem(item)
    }

    override fun addAllItem(c: Collection<V>): Boolean {
        totalSize += c.map { bean ->
            bean.fileSize
        }.sum()
        return super.addAllItem(c)
    }

    override fun removeItem(item: V): Boolean {
        totalSize -= item.fileSize
        return super.removeItem(item)
    }

    override fun removeAllItem(c: Collection<V>): Boolean {
        totalSize -= c.map { bean ->
            bean.fileSize
        }.sum()
        return super.removeAllItem(c)
    }

    override fun clearItem() {
        totalSize = 0L
        super.clearItem()
    }
}
