/*
 * Exercises the junk clean flow under Robolectric. Files are written under the shadow external
 * storage, FileManager.start scans them on another thread, and CleanActivity shows them in
 * sections whose checked sizes make up the clean button text. Clicking clean leads through
 * ScanActivity to CompleteActivity, and the test checks which files were deleted and the freed
 * size passed along. A second test checks that a header and its rows count each entry once and
 * that folding a header hides its row.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.CleanAdapter
import com.elmemex.cleaning.file.FileContainer2
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.utils.getSizeString
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CleanActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Creates parent folders and writes size zero bytes; only the length matters to the expected
     * totals.
     */
    private fun file(path: String, size: Int) =
        File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    private fun waitFor(test: () -> Boolean) {
        // Polls up to 400 times with 25 ms sleeps, about 10 s, draining the main looper each time
        // so posted UI work runs; fails on timeout.
        repeat(400) { shadowOf(Looper.getMainLooper()).idle(); if (test()) return; Thread.sleep(25) }
        fail("timed out")
    }

    /**
     * Set by open and read by row.
     */
    private lateinit var list: RecyclerView

    private fun row(position: Int) = list.run {
        // Exact 480×3000 specs plus a layout make the RecyclerView bind holders for positions up
        // to 7; without the layout findViewHolderForAdapterPosition returns null.
        measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(3000, EXACTLY)); layout(0, 0, 480, 3000)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(position: Int, id: Int) = row(position).findViewById<View>(id).performClick()

    /**
     * Expected clean button text built from the cleanVar string and the app's getSizeString, the
     * same pieces the screen is asserted to show.
     */
    private fun total(size: Long) = app.getString(R.string.cleanVar, size.getSizeString())

    /** WeChat installed: its cache, QQ's residue, an ad, an APK not installed. */
    private fun open(): TextView {
        // Only this package is installed, so the other app's files under storage are expected as
        // residue rather than cache.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        file("tencent/MicroMsg/xlog/a.log", 1000)
        file("Android/data/com.tencent.mm/cache/b", 500)
        file("tencent/MobileQQ/log/q.log", 2000)
        file("GDTDOWNLOAD/ad.bin", 3000)
        file("Download/x.apk", 4000)
        FileManager.start()
        // The APK turning up in apkFileContainer is taken as the sign the background scan has got
        // far enough.
        waitFor { FileContainer2.apkFileContainer.fileContainer.any { it.absolutePath.endsWith("/x.apk") } }
        // Entering and leaving the FileManager monitor blocks until any scan step holding that
        // lock is done, before the activity reads the containers.
        synchronized(FileManager) {}
        val a = Robolectric.buildActivity(CleanActivity::class.java).setup().get()
        list = a.findViewById(R.id.recyclerview)
        // The adapter is set after setup returns, so it is polled for.
        waitFor { list.adapter != null }
        return a.findViewById(R.id.clean)
    }

    @Test
    fun junkIsListedSelectedAndCleaned() {
        val clean = open()
        // Per-section sums: 1000 + 500 = 1500 cache, 3000 ad, 2000 residue, an empty section, then
        // 4000 for the APK.
        assertEquals(listOf(1500L, 3000L, 2000L, 0L, 4000L), (list.adapter as CleanAdapter).dataList.map { s -> s.itemData.sumOf { it.fileSize } })
        // Checked at start: 1500 + 3000 + 2000 = 6500; the APK section starts unchecked.
        assertEquals(total(6500L), clean.text.toString())
        tap(7, R.id.allChoose) // the APK section
        // 6500 + 4000 for the APK = 10500.
        assertEquals(total(10500L), clean.text.toString())
        tap(1, R.id.garbageChoose) // WeChat's cache off
        // Unchecking the 1500 cache row gives 10500 − 1500 = 9000.
        assertEquals(total(9000L), clean.text.toString())

        clean.performClick()
        // The clean click starts ScanActivity; building it from the recorded intent runs the
        // deletion, which ends by finishing it and starting the next screen.
        val scan = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { scan.isFinishing }
        val done = shadowOf(app).nextStartedActivity
        // The freed size under size_key must equal the 9000 that was checked.
        assertEquals(9000L, done.getLongExtra("size_key", -1))
        val left = Environment.getExternalStorageDirectory().walk().filter { it.isFile }.map { it.name }.toSet()
        // Only the two unchecked cache files remain on storage.
        assertEquals(setOf("a.log", "b"), left)
        val complete = Robolectric.buildActivity(CompleteActivity::class.java, done).setup().get()
        assertEquals("已释放 " + 9000L.getSizeString(), complete.findViewById<TextView>(R.id.completeText).text.toString())
    }

    @Test
    fun headerAndRowsCountEachBeanOnceAndAPhotoCountShows() {
        val clean = open()
        // Unchecking header 0 drops its 1500: 6500 − 1500 = 5000.
        tap(0, R.id.allChoose) // cache off: ad and residue stay
        assertEquals(total(5000L), clean.text.toString())
        tap(1, R.id.garbageChoose) // its only row on: header on
        assertTrue((list.adapter as CleanAdapter).dataList[0].groupData!!.isCheck)
        tap(0, R.id.allChoose)
        tap(0, R.id.allChoose) // off and on again: counted once
        // Off and on again returns to 6500, not 8000, so the cache is not added twice.
        assertEquals(total(6500L), clean.text.toString())
        row(0).performClick() // folding hides the row
        // Folding header 0 leaves 8 adapter items, one fewer than with its row shown.
        assertEquals(8, list.adapter!!.itemCount)

        // CompleteActivity is built straight from an intent carrying image_count_k, without a
        // clean run.
        val complete = Robolectric.buildActivity(CompleteActivity::class.java,
            Intent(app, CompleteActivity::class.java).putExtra("image_count_k", 3)).setup().get()
        assertEquals("已删除 3 张图片", complete.findViewById<TextView>(R.id.completeText).text.toString())
    }
}
