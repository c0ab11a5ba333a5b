/*
 * Drives the splash screen through its first-run agreement dialog and the storage permission flow.
 * Each test starts with the "app_sp" preferences empty, so the agreement dialog shows. Taps go to
 * the latest shown dialog, and started activities are read back from the application shadow. Tests
 * check three cases: agreeing stores the flag and opens home after a delay, disagreeing finishes
 * without storing anything, and a denied permission leads to a dialog whose buttons ask again,
 * open settings or go home.
 */
package com.elmemex.app

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elmemex.base.BaseConstant
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.ui.activity.HomeActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val write = Manifest.permission.WRITE_EXTERNAL_STORAGE

    @Before
    fun firstRun() {
        // Clearing the file before each test keeps a choice stored by an earlier test from
        // carrying over.
        BaseConstant.application.getSharedPreferences("app_sp", 0).edit().clear().commit()
    }

    /**
     * setup() runs the activity through create, start and resume, so the agreement dialog is
     * already shown when this returns.
     */
    private fun start() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun tap(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only activities started
     * since the last call; it is null when none was started.
     */
    private fun startedClass() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun agreeingOnFirstRunOpensHomeAfterTheSplashAndIsNotAskedAgain() {
        shadowOf(app).grantPermissions(write)
        val splash = start()
        assertEquals("手机清理", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.agreementTitle).text.toString())
        tap(R.id.yes)
        assertTrue(SPUtil.getInstance().getBoolean("agreement"))
        // Home is not opened at once; it opens only once 500 ms of main-looper time has passed.
        assertNull(startedClass())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(HomeActivity2::class.java.name, startedClass())
        assertTrue(splash.isFinishing)

        // The dialog count is kept so the second start can be shown to add no dialog once the
        // agreement is stored.
        val dialogs = ShadowDialog.getShownDialogs().size
        start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertEquals(HomeActivity2::class.java.name, startedClass())
    }

    @Test
    fun disagreeingClosesTheAppAndStoresNothing() {
        val splash = start()
        tap(R.id.no)
        assertTrue(splash.isFinishing)
        assertFalse(SPUtil.getInstance().getBoolean("agreement"))
        assertNull(startedClass())
    }

    @Test
    fun deniedPermissionShowsTheDialogWhoseButtonsAskAgainOpenSettingsOrGoHome() {
        shadowOf(app).denyPermissions(write)
        val splash = start()
        tap(R.id.yes)
        // Agreeing without the permission sends one request, for WRITE_EXTERNAL_STORAGE only.
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(listOf(write), request.requestedPermissions.toList())
        // Feeds a denied result back to the splash as if the user refused in the system prompt;
        // this is what brings up the permission dialog.
        val deny = { splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED)) }
        // Clicks a button of the latest AlertDialog and then idles the main looper, so whatever
        // the click posts has run before the next check.
        val button = { which: Int ->
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // "去申请" while the system may still ask: the request goes out again
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(write, true)
        deny()
        button(DialogInterface.BUTTON_POSITIVE)
        // A different request object shows that the permission was asked for again.
        assertNotSame(request, shadowOf(splash).lastRequestedPermission)

        // "去申请" once the system no longer asks: the app's settings page opens
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(write, false)
        deny()
        button(DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
        // back from the settings page: the request goes out again
        val asked = shadowOf(splash).lastRequestedPermission
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertNotSame(asked, shadowOf(splash).lastRequestedPermission)

        // "取消" goes home without the permission
        deny()
        button(DialogInterface.BUTTON_NEGATIVE)
        // Home opens even though the permission was never granted.
        assertEquals(HomeActivity2::class.java.name, startedClass())
    }
}
