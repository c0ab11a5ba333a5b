/*
 * Tests the home screens under Robolectric. HomeActivity2 is built with the storage write
 * permission granted or denied, and each click is resolved to the class name, or action, of the
 * next started intent. The tests cover the tab layouts of both home activities, the screen behind
 * every tile, the permission dialog and request that come before a tile opens when access is
 * denied, the about and clear actions on the third tab, older fragments hosted inside the new
 * home, and the guide screen.
 */
package com.elmemex.cleaning.ui.activity

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.elmemex.cleaning.ui.fragment.MyFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by home; click reads the intents it starts.
     */
    private lateinit var a: HomeActivity2

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) {
        // Up to 100 checks 50 ms apart, draining the looper after each sleep; the final assertTrue
        // fails if the condition still does not hold.
        for (i in 0 until 100) if (!done()) Thread.sleep(50).also { idle() }
        assertTrue(done())
    }

    private fun home(granted: Boolean) {
        // The permission state is set before the activity is built, so it is in place from the
        // first frame.
        if (granted) shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        else shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)
        a = Robolectric.buildActivity(HomeActivity2::class.java).setup().get()
        idle()
    }

    private fun click(v: View): String? {
        v.performClick()
        idle()
        // Prefers the component class name and falls back to the action for implicit intents; null
        // if nothing started. Reading consumes the intent.
        return shadowOf(a).nextStartedActivity?.run { component?.className ?: action }
    }

    private fun click(id: Int) = click(a.findViewById<View>(id))

    /** Tab titles; each tab has an icon, selected only on the selected tab. */
    private fun tabs(tabLayout: TabLayout) = (0 until tabLayout.tabCount).map {
        val view = tabLayout.getTabAt(it)!!.customView!!
        val icon = view.findViewById<ImageView>(R.id.tabNoSelectionIcon)
        assertNotNull(icon.drawable)
        // The icon's selected state must match whether this tab is the selected one.
        assertEquals(tabLayout.selectedTabPosition == it, icon.isSelected)
        view.findViewById<TextView>(R.id.tabTitle).text.toString()
    }

    @Test
    fun bothHomesShowThreeTabsWithIconAndTitle() {
        home(granted = true)
        val older = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        for (tabLayout in listOf<TabLayout>(a.findViewById(R.id.homeTabLayout), older.findViewById(R.id.tableLayout))) {
            assertEquals(listOf("清理", "常用", "我的"), tabs(tabLayout))
            // Selecting tab 2 and checking again shows the icon selection follows the tab.
            tabLayout.getTabAt(2)!!.select()
            idle()
            tabs(tabLayout)
        }
    }

    @Test
    fun everyTileOfBothHomeTabsOpensItsScreenAndUseDayStartsAt1() {
        // Granted, so every tile opens its screen directly.
        home(granted = true)
        // Each tile to the screen it opens (class name without "Activity").
        mapOf(
            R.id.startClean to "Clean", R.id.weChatClean to "WechatClean",
            R.id.qqClean to "QQClean", R.id.pictureClean to "PhotoClean",
            R.id.phoneCooling to "Cooling", R.id.virus to "Antivirus",
            R.id.accelerate to "StrongAccelerate", R.id.deepAcceleration to "PhoneLose",
            R.id.shortVideo to "ShortVideoDes", R.id.Large to "BigFile",
            R.id.albumManager to "PhotoClean", R.id.weChatManager to "WeChat",
            R.id.qqManager to "QQ", R.id.videoManager to "VideoManager2",
            R.id.softwareManager to "SoftwareManager", R.id.allAntivirus to "Antivirus",
            R.id.phoneAccelerate to "StrongAccelerate", R.id.phoneCoolingDown to "Cooling",
            R.id.network to "Network"
        ).forEach { (id, screen) ->
            assertEquals(screen, click(id)!!.removePrefix("com.elmemex.cleaning.ui.activity.").replace("Activity", ""))
        }
        // First run: counted from today, so day 1.
        assertEquals("1", a.findViewById<TextView>(R.id.useDay).text.toString())
    }

    @Test
    fun deniedTileAsksForPermissionThenOpensOnceGranted() {
        home(granted = false)
        // Denied: the tap starts nothing and leaves a dialog open instead.
        assertNull(click(R.id.weChatClean))
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Robolectric records the request but does not answer it, so the result is passed back by
        // hand.
        val request = shadowOf(a).lastRequestedPermission
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // The permission is granted before reporting PERMISSION_GRANTED, letting the pending tile
        // start its screen.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(WechatCleanActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun myTabOpensAboutAndClearsAtMostOncePer3s() {
        home(granted = true)
        // Page 2 is the third tab; selecting it and idling brings its views into the activity.
        a.findViewById<ViewPager>(R.id.homeViewPager).currentItem = 2
        idle()
        assertEquals(AboutActivity::class.java.name, click(R.id.aboutUs))
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("手机清理", about.findViewById<TextView>(R.id.appName).text.toString())
        assertEquals("版本 1.0", about.findViewById<TextView>(R.id.appVersion).text.toString())
        // From Android Q on, clearing opens the default apps screen.
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, click(R.id.cleanOpen))
        // An immediate second tap falls in the 3 s window: it starts nothing and shows no toast,
        // leaving one toast in total.
        assertNull(click(R.id.cleanOpen))
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun olderCleanAndMyFragmentsWorkWhenHosted() {
        home(granted = true)
        // Adds the fragment into the activity's content view synchronously and returns its view
        // once the looper has run.
        val host = { f: Fragment ->
            a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
            idle()
            f.requireView()
        }
        // A cached video in a short-video app's data folder gives CleanFragment one video to
        // count.
        File(Environment.getExternalStorageDirectory(), "Android/data/com.smile.gifmaker/cache/.video_cache/v.mp4")
            .apply { parentFile!!.mkdirs(); writeText("v") }
        val clean = host(CleanFragment())
        // The manifest's channel is not "_oppo", so the software tile opens the software manager.
        assertEquals(AppActivity2::class.java.name, click(clean.findViewById(R.id.software)))
        // The count is filled in later, so the text is polled.
        waitFor { clean.findViewById<TextView>(R.id.shortVideoDescribe).text.toString() == "发现 1 个短视频" }
        assertEquals(AboutActivity::class.java.name, click(host(MyFragment()).findViewById(R.id.rl_about_us)))
    }

    @Test
    fun guideShowsItsImageAndClosesOnTouch() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val imageView = guide.findViewById<ImageView>(R.id.imageView)
        // The image is set after setup returns, hence the wait.
        waitFor { imageView.drawable != null }
        // One down event at (10, 10) is enough to finish the guide.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertTrue(guide.isFinishing)
    }
}
