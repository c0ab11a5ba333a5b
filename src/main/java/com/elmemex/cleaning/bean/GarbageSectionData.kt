package com.elmemex.cleaning.bean

import com.elmemex.base.baseclass.SectionData

/**
 * A section of the junk list. itemData_1 is the section's own total: the scan adds each file it
 * finds for the section to itemData_1.fileSize.
 */
class GarbageSectionData<T> : SectionData<T, GarbageBean>() {

    val itemData_1 = GarbageBean(packageName = null, appName = null)
}
