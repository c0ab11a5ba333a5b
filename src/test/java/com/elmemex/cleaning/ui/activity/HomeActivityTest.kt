package com.elmemex.cleaning.ui.activity

import android.os.Looper
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.cleaning.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Each tab's title; each tab has an icon, selected only on the selected tab. */
    private fun tabs(tabLayout: TabLayout) = (0 until tabLayout.tabCount).map {
        val view = tabLayout.getTabAt(it)!!.customView!!
        val icon = view.findViewById<ImageView>(R.id.tabNoSelectionIcon)
        assertNotNull(icon.drawable)
        assertEquals(tabLayout.selectedTabPosition == it, icon.isSelected)
        view.findViewById<TextView>(R.id.tabTitle).text.toString()
    }

    @Test
    fun bothHomesShowThreeTabsWithIconAndTitle() {
        val home = Robolectric.buildActivity(HomeActivity2::class.java).setup().get()
        val older = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        for (tabLayout in listOf<TabLayout>(home.findViewById(R.id.homeTabLayout), older.findViewById(R.id.tableLayout))) {
            assertEquals(listOf("清理", "常用", "我的"), tabs(tabLayout))
            tabLayout.getTabAt(2)!!.select()
            idle()
            tabs(tabLayout)
        }
    }

    @Test
    fun guideShowsItsImageAndClosesOnTouch() {
        val activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val imageView = activity.findViewById<ImageView>(R.id.imageView)
        for (i in 0 until 100) {
            idle()
            if (imageView.drawable != null) break
            Thread.sleep(50)
        }
        assertNotNull(imageView.drawable)
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertTrue(activity.isFinishing)
    }
}
