package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.ui.fragment.SizeSortAppFragment
import com.elmemex.cleaning.ui.fragment.UseSpaceSortAppFragment

/**
 * 软件管理: the installed apps in two tabs, each ordered by its fragment's comparator.
 */
open class AppActivity2 : BaseTabActivity() {
    override val label = "软件管理"

    override fun getFragmentItem(): List<FragmentItem> {
        return listOf(
            FragmentItem(SizeSortAppFragment(), "按大小"),
            FragmentItem(UseSpaceSortAppFragment(), "按占用空间")
        )
    }
}
