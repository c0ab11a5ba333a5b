/*
 * Builds a tabbed screen. A subclass gives a title and a list of fragments with their titles.
 * onCreate shows the title bar, makes one pager page per item and ties the TabLayout to the pager,
 * so the tab titles come from getPageTitle.
 */
package com.elmemex.cleaning.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.elmemex.cleaning.R
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.act_doc_clean.*

/**
 * 标题栏 + TabLayout + ViewPager 的页面基类，每个 Tab 一个 Fragment
 */
abstract class BaseTabActivity : AppCompatActivity() {

    /**
     * 标题栏文字
     */
    abstract val label: String

    // One tab: its page and the text shown on the tab.
    class FragmentItem(val fragment: Fragment, val title: String)

    /**
     * Tabs appear in list order; called once in onCreate.
     */
    abstract fun getFragmentItem(): List<FragmentItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same title bar, tabs and pager as the document screen.
        setContentView(R.layout.act_doc_clean)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .init()
        /**
         * label is read during onCreate, so a subclass must already be able to give it at that
         * point.
         */
        titleText.text = label
        goBack.setOnClickListener { finish() }

        viewPage.adapter = TabPageAdapter(supportFragmentManager, getFragmentItem())
        /**
         * Placed after the adapter is set, so the tabs are made from the adapter's pages and
         * titles.
         */
        tableLayout.setupWithViewPager(viewPage)
    }

    private class TabPageAdapter(fm: FragmentManager, private val items: List<FragmentItem>) :
        FragmentPagerAdapter(fm) {
        /**
         * Returns the same fragment instance each time; the order of items decides the order of
         * the pages.
         */
        override fun getItem(position: Int) = items[position].fragment

        override fun getCount() = items.size

        override fun getPageTitle(position: Int): CharSequence = items[position].title
    }
}
