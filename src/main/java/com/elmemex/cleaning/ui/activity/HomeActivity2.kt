/*
 * Alternative home screen on activity_main with the same three pages and icon-and-title tabs. The
 * pager, tabs and custom tab views are wired directly in onCreate. FileManager is started only
 * after the tabs are built.
 */
package com.elmemex.cleaning.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.ui.fragment.CleanFragment2
import com.elmemex.cleaning.ui.fragment.ManagerFragment
import com.elmemex.cleaning.ui.fragment.MyFragment2
import kotlinx.android.synthetic.main.activity_main.*

class HomeActivity2 : AppCompatActivity(R.layout.activity_main) {
    // The fragments are created when the activity is constructed, and getItem returns these
    // instances instead of building new ones.
    private val fragments = arrayOf<Fragment>(CleanFragment2(), ManagerFragment(), MyFragment2())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With this behavior, pages that are off screen stay at most started, and only the visible
        // page is resumed.
        homeViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

        }

        homeTabLayout.setupWithViewPager(homeViewPager)

        // Icons and titles are matched to tabs by index, so the list needs at least as many pairs
        // as there are tabs.
        val list = mutableListOf<Pair<Int, Int>>(
                R.drawable.selector_qingli to R.string.clean,
                R.drawable.selector_commonly to R.string.Commonly,
                R.drawable.selector_my to R.string.my)
        for (i in 0 until homeTabLayout.tabCount) {
            val view = LayoutInflater.from(this).inflate(R.layout.item_tab_home_clean, homeTabLayout, false)
            homeTabLayout.getTabAt(i)?.customView = view
            view.findViewById<ImageView>(R.id.tabNoSelectionIcon).setImageResource(list[i].first)
            view.findViewById<TextView>(R.id.tabTitle).setText(list[i].second)
        }

        // HomeActivity starts FileManager before building its pager, but here it starts after the
        // UI is set up.
        FileManager.start()
    }

}
