package com.elmemex.cleaning.ui.activity

import androidx.fragment.app.Fragment

/**
 * 旧版的 Tab 页面基类：标题为 titleText，Tab 为 (Fragment, 标题) 的 Pair
 */
abstract class AbsTabActivity : BaseTabActivity() {

    abstract val titleText: String

    abstract fun getTabFragment(): List<Pair<Fragment, String>>

    override val label: String
        get() = titleText

    override fun getFragmentItem(): List<FragmentItem> {
        return getTabFragment().map { FragmentItem(it.first, it.second) }
    }
}
