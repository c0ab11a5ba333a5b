package com.elmemex.cleaning.bean

import android.graphics.drawable.Drawable

/**
 * The garbage of one app (or one ad source): its folders and their total size. Equality is
 * identity, so a bean stays one entry in a selection set while its size grows.
 */
class GarbageBean(val packageName: String?, val appName: String?) {

    var icon: Drawable? = null

    var fileSize = 0L

    var isCheck = false

    val items = ArrayList<GarbageItemBean>()

    fun addItem(item: GarbageItemBean) {
        items.add(item)
        fileSize += item.fileSize
    }
}
