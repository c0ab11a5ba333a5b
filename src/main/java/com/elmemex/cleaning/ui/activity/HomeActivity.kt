/*
 * Home screen built on BaseActivity2. initView starts FileManager and fills a view pager with
 * three lazily created fragments that are kept alive. It gives each tab a custom icon-and-title
 * view. initListener shows or hides homeLabel depending on the type of the selected page.
 */
package com.elmemex.cleaning.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.ui.fragment.CleanFragment2
import com.elmemex.cleaning.ui.fragment.CpuAdViewFragment
import com.elmemex.cleaning.ui.fragment.ManagerFragment
import com.elmemex.cleaning.ui.fragment.MyFragment2
import kotlinx.android.synthetic.main.act_home_clean.*

class HomeActivity : BaseActivity2()  {

    private val cleanFragment by lazy { CleanFragment2() }
    private val commonlyFragment by lazy { ManagerFragment() }
    private val myFragment by lazy { MyFragment2() }
    // The list holds the same instances as the three lazy fields, so positions are 0 clean, 1
    // commonly and 2 my.
    private val fragments by lazy { mutableListOf<Fragment>(cleanFragment, commonlyFragment, myFragment) }

    override fun isActionBar() = false
    override fun getLayoutId() =  R.layout.act_home_clean

    override fun initView() {
        FileManager.start()
        // The pairs are read by tab position, so they must keep the order of fragments; a fourth
        // fragment without a fourth pair would throw IndexOutOfBoundsException in the loop below.
        val list = mutableListOf<Pair<Int, Int>>(
                R.drawable.selector_qingli to R.string.clean,
                R.drawable.selector_commonly to R.string.Commonly,
                R.drawable.selector_my to R.string.my)
        // A limit equal to the page count (3) keeps every page attached once it has been created,
        // instead of tearing it down when it is off screen.
        viewPage.offscreenPageLimit = fragments.size

        viewPage.adapter = MyPageAdapter(supportFragmentManager)
        tableLayout.setupWithViewPager(viewPage)

        // Custom views are set after setupWithViewPager, because that call creates the tabs from
        // the adapter and would replace any views set earlier.
        for (i in 0 until tableLayout.tabCount) {
            val view = LayoutInflater.from(this).inflate(R.layout.item_tab_home_clean, tableLayout, false)
            tableLayout.getTabAt(i)?.customView = view
            view.findViewById<ImageView>(R.id.tabNoSelectionIcon).setImageResource(list[i].first)
            view.findViewById<TextView>(R.id.tabTitle).setText(list[i].second)
        }
    }

    override fun initListener() {
        viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // homeLabel is hidden only when the selected page is a CpuAdViewFragment and is
                // shown for every other page.
                if(fragments[position] is CpuAdViewFragment){
                    homeLabel.visibility = View.GONE
                }else{
                    homeLabel.visibility = View.VISIBLE
                }
            }

        })
    }

    inner class MyPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Returns the shared instances rather than new ones, so the lazy fields and the pager
         * refer to the same fragments.
         */
        override fun getItem(position: Int) = fragments[position]

        override fun getCount() = fragments.size
    }
}
