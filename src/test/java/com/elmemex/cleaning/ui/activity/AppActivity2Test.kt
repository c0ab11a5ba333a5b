/*
 * Drives the app list screens under Robolectric. Three fake packages are installed with APK files
 * of 1000, 3000 and 2000 bytes, the activity is built, and its AbstractAppFragment tabs are read
 * through their RecyclerView adapter. Helpers poll the main looper until the list reaches an
 * expected size, force a layout so a row's view holder exists, and consume the intents Robolectric
 * recorded as started. The tests check ordering by size, the uninstall button label and intents,
 * the settings intent on a row tap, and how package added and removed broadcasts change the list
 * and the choice.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.content.pm.*
import android.net.Uri
import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.AppAdapter
import com.elmemex.cleaning.ui.fragment.AbstractAppFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppActivity2Test {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Registers the package with the shadow package manager and gives it a real file of size bytes
     * as sourceDir; the tests expect the listed size to match that file's length, e.g. 3000 makes
     * d.big the largest.
     */
    private fun install(pkg: String, size: Int) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply {
            packageName = pkg
            sourceDir = File(app.filesDir, "$pkg.apk").apply { writeBytes(ByteArray(size)) }.path
        }
    })

    private fun AbstractAppFragment.list() = requireView().findViewById<RecyclerView>(R.id.apkRecyclerView)

    /** The packages listed, this app's own left out, once there are count. */
    private fun AbstractAppFragment.shown(count: Int): List<String?> {
        var names = listOf<String?>()
        // Polls up to 200 rounds, draining the main looper and sleeping 20 ms each, about 4 s; if
        // count is never reached the last list is returned, so the caller's assertEquals shows
        // what was listed.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            // Kotlin's minus removes only the first occurrence of the app's own package, in case
            // the installed list includes it.
            names = (list().adapter as AppAdapter).listData.map { it.packageName } - app.packageName
            if (names.size == count) break else Thread.sleep(20)
        }
        return names
    }

    private fun AbstractAppFragment.row(pkg: String) = list().run {
        // measure(0, 0) passes UNSPECIFIED specs and layout gives 480×2000, enough room for the
        // RecyclerView to bind the three rows; without a layout findViewHolderForAdapterPosition
        // returns null.
        measure(0, 0); layout(0, 0, 480, 2000)
        // An unknown package gives index -1, no holder, and the !! then fails the test.
        findViewHolderForAdapterPosition((adapter as AppAdapter).listData.indexOfFirst { it.packageName == pkg })!!.itemView
    }

    private fun AbstractAppFragment.choose(pkg: String) = row(pkg).findViewById<View>(R.id.appChoose).performClick()

    /**
     * Each call consumes one recorded intent, formatted as "action data", and returns null once
     * none are left.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.run { "$action $data" }

    private fun open(screen: Class<out AppActivity2>): List<AbstractAppFragment> {
        // Installed out of size order so the tests can see the list sort them.
        install("d.small", 1000); install("d.big", 3000); install("d.mid", 2000)
        // setup runs create, start and resume; only the AbstractAppFragment instances among the
        // activity's fragments are returned, in the manager's order.
        return Robolectric.buildActivity(screen).setup().get().supportFragmentManager.fragments.filterIsInstance<AbstractAppFragment>()
    }

    @Test
    fun bothTabsListBySizeChosenAppsAreUninstalledAndARowOpensItsSettings() {
        val tabs = open(SoftwareManagerActivity::class.java)
        // Both tabs must list the same three packages, largest first.
        assertEquals(List(2) { listOf("d.big", "d.mid", "d.small") }, tabs.map { it.shown(3) })
        val f = tabs[0]
        f.choose("d.big"); f.choose("d.small")
        val button = f.requireView().findViewById<TextView>(R.id.apkCleanBtn)
        // The label sums the chosen sizes, 3000 + 1000 = 4000 bytes, formatted by the platform
        // Formatter, and counts 2 apps.
        assertEquals("卸载" + Formatter.formatFileSize(app, 4000) + "，2个应用", button.text.toString())
        button.performClick()
        val delete = Intent.ACTION_DELETE
        // Compared as a set so the two uninstall intents may start in either order; the third read
        // being null shows exactly two were started.
        assertEquals(setOf("$delete package:d.big", "$delete package:d.small", null), List(3) { started() }.toSet())
        f.row("d.mid").performClick()
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:d.mid", started())
    }

    @Test
    fun installedAppsJoinInOrderAndUninstalledOnesLeaveTheListAndTheChoice() {
        val f = open(AppActivity2::class.java)[0]
        f.shown(3)
        // d.mid is chosen so its later removal can be seen to clear the choice.
        f.choose("d.mid")
        install("d.new", 2500)
        // At 2500 bytes d.new must land between d.big and d.mid once the broadcast is handled.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:d.new")))
        assertEquals(listOf("d.big", "d.new", "d.mid", "d.small"), f.shown(4))
        shadowOf(app.packageManager).deletePackage("d.mid")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:d.mid")))
        assertEquals(listOf("d.big", "d.new", "d.small"), f.shown(3))
        // With the only chosen app uninstalled nothing is chosen, so the clean button must be
        // hidden.
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.apkCleanBtn).visibility)
    }
}
