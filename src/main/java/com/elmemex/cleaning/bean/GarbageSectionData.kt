package com.elmemex.cleaning.bean

import com.elmemex.base.baseclass.SectionData

/**
 * A section of the junk list, with its own running total: the scan adds each file it finds for
 * the section to total.fileSize.
 */
class GarbageSectionData<T> : SectionData<T, GarbageBean>() {

    val total = GarbageBean(packageName = null, appName = null)
}
