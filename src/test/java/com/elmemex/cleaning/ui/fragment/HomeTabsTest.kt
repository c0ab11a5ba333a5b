package com.elmemex.cleaning.ui.fragment

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.elmemex.base.AgreementContentActivity
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.activity.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var a: HomeActivity2

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun home(granted: Boolean) {
        if (granted) shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        else shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)
        a = Robolectric.buildActivity(HomeActivity2::class.java).setup().get()
        idle()
    }

    /** Clicks the view and returns the class name (or action) of what it started. */
    private fun click(v: View): String? {
        v.performClick()
        idle()
        return shadowOf(a).nextStartedActivity?.run { component?.className ?: action }
    }

    private fun click(id: Int) = click(a.findViewById<View>(id))

    @Test
    fun everyTileOfBothHomeTabsOpensItsScreenAndUseDayStartsAt1() {
        home(granted = true)
        mapOf(
            R.id.startClean to CleanActivity::class, R.id.weChatClean to WechatCleanActivity::class,
            R.id.qqClean to QQCleanActivity::class, R.id.pictureClean to PhotoCleanActivity::class,
            R.id.phoneCooling to CoolingActivity::class, R.id.virus to AntivirusActivity::class,
            R.id.accelerate to StrongAccelerateActivity::class, R.id.deepAcceleration to PhoneLoseActivity::class,
            R.id.shortVideo to ShortVideoDesActivity::class, R.id.Large to BigFileActivity::class,
            R.id.albumManager to PhotoCleanActivity::class, R.id.weChatManager to WeChatActivity::class,
            R.id.qqManager to QQActivity::class, R.id.videoManager to VideoManagerActivity2::class,
            R.id.softwareManager to SoftwareManagerActivity::class, R.id.allAntivirus to NetworkActivity::class,
            R.id.phoneAccelerate to StrongAccelerateActivity::class, R.id.phoneCoolingDown to CoolingActivity::class,
            R.id.network to NetworkActivity::class
        ).forEach { (id, screen) -> assertEquals(screen.java.name, click(id)) }
        // First run: counted from today 00:00:00.001, so the count is 1.
        assertEquals("1", a.findViewById<TextView>(R.id.useDay).text.toString())
    }

    @Test
    fun deniedTileAsksForPermissionThenOpensOnceGranted() {
        home(granted = false)
        assertNull(click(R.id.weChatClean))
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(a).lastRequestedPermission
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(WechatCleanActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun myTabOpensItsScreensAndClearsAtMostOncePer3s() {
        home(granted = true)
        a.findViewById<ViewPager>(R.id.homeViewPager).currentItem = 2
        idle()
        assertEquals(AboutActivity::class.java.name, click(R.id.aboutUs))
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("手机清理", about.findViewById<TextView>(R.id.appName).text.toString())
        assertEquals("版本 1.0", about.findViewById<TextView>(R.id.appVersion).text.toString())
        assertEquals(AgreementContentActivity::class.java.name, click(R.id.yinsi))

        click(R.id.cleanOpen)
        click(R.id.cleanOpen)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast())
        Thread.sleep(3000)
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, click(R.id.cleanOpen))
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun olderCleanAndMyFragmentsWorkWhenHosted() {
        home(granted = true)
        val host = { f: Fragment ->
            a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
            idle()
            f.requireView()
        }
        val clean = host(CleanFragment())
        // The manifest's channel is not "_oppo", so the software tile opens the software manager.
        assertEquals(AppActivity2::class.java.name, click(clean.findViewById(R.id.software)))
        assertEquals("发现 0 个短视频", clean.findViewById<TextView>(R.id.shortVideoDescribe).text.toString())
        val my = host(MyFragment())
        assertEquals(AboutActivity::class.java.name, click(my.findViewById(R.id.rl_about_us)))
    }
}
