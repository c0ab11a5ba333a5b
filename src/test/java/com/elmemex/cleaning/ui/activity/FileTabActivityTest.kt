/*
 * Checks the tabbed file browsers under Robolectric. Files are written under shadow external
 * storage with chosen sizes and ages, an activity is built, and a ViewPager page is selected and
 * polled until its fragment's RecyclerView shows the expected number of rows. Helpers read row
 * titles, tap a row's check view and confirm the delete dialog. Tests cover each screen's title
 * and tab count, opening a file through a content URI, video tiles loaded through Glide, deleting
 * selected documents, and month filters that split files by last-modified age.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileContainer2
import com.elmemex.cleaning.file.FileManager
import com.google.android.material.tabs.TabLayout
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FileTabActivityTest {

    /**
     * Size defaults to 100 bytes and age to now.
     */
    private fun file(path: String, daysAgo: Int = 0, size: Int = 100) =
        File(Environment.getExternalStorageDirectory(), path).apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(size))
            // Age is set through the last-modified time: daysAgo × 86 400 000 ms, e.g. 45 days
            // gives 3 888 000 000 ms back.
            setLastModified(System.currentTimeMillis() - daysAgo * 86_400_000L)
        }

    private fun waitFor(done: () -> Boolean) {
        // Up to 250 rounds of 20 ms, about 5 s, draining the main looper each round; fail ends the
        // test on timeout.
        for (i in 0 until 250) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : AppCompatActivity> open(cls: Class<T>) = Robolectric.buildActivity(cls).setup().get()

    private fun title(a: AppCompatActivity) = a.findViewById<TextView>(R.id.titleText).text.toString()

    private fun tabCount(a: AppCompatActivity) = a.findViewById<TabLayout>(R.id.tableLayout).tabCount

    // page i's list, once it holds n rows
    private fun page(a: AppCompatActivity, i: Int, n: Int, id: Int = R.id.baseTabRecyclerView): RecyclerView {
        a.findViewById<ViewPager>(R.id.viewPage).currentItem = i
        // The tag format a FragmentPagerAdapter gives its pages, android:switcher:<pager
        // id>:<position>, finds page i's fragment.
        val tag = "android:switcher:${R.id.viewPage}:$i"
        // The page fragment and its view only exist after the looper runs the pager's update.
        waitFor { a.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        val list = a.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<RecyclerView>(id)
        // childCount counts attached rows, not adapter items, so n must be the rows that fit on
        // screen.
        waitFor { list.childCount == n }
        return list
    }

    private fun names(list: RecyclerView, id: Int = R.id.fileTitle) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * A missing name gives index -1, getChildAt returns null and the test fails.
     */
    private fun check(list: RecyclerView, name: String) =
        list.getChildAt(names(list).indexOf(name)).findViewById<View>(R.id.checkView).performClick()

    private fun clean(clean: View) {
        // The clean view opens an AlertDialog; its positive button confirms the delete, and idle
        // lets the result post back to the list.
        clean.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun weChatFilesListTheFolderAndOpenAFile() {
        file("tencent/MicroMsg/Download/a.pdf")
        file("tencent/MicroMsg/Download/sub/b.zip", 40)
        val a = open(WeChatActivity::class.java)
        // WeChatActivity has 6 tabs; page 4 lists the download folder, subfolder files included.
        assertEquals("微信文件" to 6, title(a) to tabCount(a))
        val list = page(a, 4, 2)
        assertEquals(setOf("a.pdf", "b.zip"), names(list).toSet())
        list.getChildAt(names(list).indexOf("a.pdf")).performClick()
        val sent = shadowOf(a).nextStartedActivity
        // The file is opened with ACTION_VIEW and a content URI under the app's provider
        // authority, not a file path.
        assertEquals(Intent.ACTION_VIEW to "com.elmemex.cleaning.myProvider", sent.action to sent.data!!.authority)
        assertTrue(sent.data!!.path!!.endsWith("tencent/MicroMsg/Download/a.pdf"))

        // The older WeChatFileActivity has 7 tabs, yet its page 4 shows the same two files.
        val old = open(WeChatFileActivity::class.java)
        assertEquals("微信文件" to 7, title(old) to tabCount(old))
        page(old, 4, 2)
    }

    @Test
    fun qqFilesOldAndNewShowTheSameFolder() {
        file("tencent/QQfile_recv/q.doc")
        for (a in listOf(open(QQActivity::class.java), open(QQFileActivity::class.java))) {
            assertEquals("QQ文件" to 3, title(a) to tabCount(a))
            assertEquals(listOf("q.doc"), names(page(a, 2, 1)))
        }
        // re-created, as after a rotation: the restored tabs scan their folders again
        val qq = Robolectric.buildActivity(QQActivity::class.java).setup()
        page(qq.get(), 2, 1)
        // recreate destroys and rebuilds the activity; the restored page must list the file again.
        assertEquals(listOf("q.doc"), names(page(qq.recreate().get(), 2, 1)))
    }

    @Test
    fun videoTilesShowTheFirstVideoAndOpenTheVideoOnlyBrowser() {
        file("DCIM/Camera/v.mp4")
        val a = open(VideoManagerActivity::class.java)
        // Glide keeps its view target under this tag id, so a non-null tag shows an image load was
        // started for that tile.
        val glide = com.bumptech.glide.R.id.glide_custom_view_target_tag
        assertNotNull(a.findViewById<View>(R.id.cameraVideoIcon).getTag(glide))
        assertNull(a.findViewById<View>(R.id.qqVideoIcon).getTag(glide))
        a.findViewById<View>(R.id.cameraVideo).performClick()
        val sent = shadowOf(a).nextStartedActivity
        // The camera tile opens PathPhotoActivity with only_v true, the video-only mode.
        assertEquals(PathPhotoActivity::class.java.name to true, sent.component!!.className to sent.getBooleanExtra("only_v", false))

        assertEquals(listOf("v.mp4"), names(page(open(VideoManagerActivity2::class.java), 0, 1), R.id.photoName))
    }

    @Test
    fun docScreenHasATabPerTypeAndDeletesTheSelected() {
        file("Documents/a.docx")
        val pdf = file("Documents/b.pdf", size = 2000)
        file("Documents/c.pdf")
        FileManager.start()
        // DocActivity reads FileContainer2, so the scan must first have sorted two PDFs and one
        // docx.
        waitFor { FileContainer2.pdfData.fileCount == 2 && FileContainer2.docData.fileCount == 1 }
        val a = open(DocActivity::class.java)
        assertEquals("文档管理" to 5, title(a) to tabCount(a))
        // Page 0 lists the docx, page 1 the PDFs.
        assertEquals(listOf("a.docx"), names(page(a, 0, 1, R.id.docRecyclerView)))
        val list = page(a, 1, 2, R.id.docRecyclerView)
        check(list, "b.pdf")
        val text = (list.parent as View).findViewById<TextView>(R.id.cleanText)
        // Checking b.pdf alone makes the label its 2000 bytes formatted after the fixed prefix.
        assertEquals("清理" + Formatter.formatFileSize(a, 2000), text.text)
        clean(text)
        assertFalse(pdf.exists())
        waitFor { list.childCount == 1 }
        // The delete also lowers FileContainer2's PDF count to 1.
        assertEquals(listOf("c.pdf") to 1, names(list) to FileContainer2.pdfData.fileCount)
    }

    @Test
    fun monthFiltersSplitByAgeAndOnlySelectedFilesAreDeleted() {
        val dir = "tencent/MicroMsg/Download"
        // Ages of 0, 45 and 120 days fall into the one-month, three-month and older buckets, one
        // file each.
        file("$dir/new.txt", 0, 1000)
        val mid = file("$dir/mid.txt", 45, 3000)
        file("$dir/old.txt", 120, 5000)
        val a = open(WeChatActivity::class.java)
        val list = page(a, 4, 3)
        val view = list.parent as View
        val buckets = mapOf(R.id.oneMonthButton to "new.txt", R.id.threeMonthButton to "mid.txt", R.id.outThreeMonthButton to "old.txt")
        for ((button, name) in buckets) {
            view.findViewById<View>(button).performClick()
            waitFor { list.childCount == 1 }
            assertEquals(listOf(name), names(list))
        }
        view.findViewById<View>(R.id.allButton).performClick()
        waitFor { list.childCount == 3 }
        val text = view.findViewById<TextView>(R.id.cleanText)
        // The clean label stays invisible while nothing is checked.
        assertEquals(View.INVISIBLE, text.visibility)
        // new.txt is tapped twice, toggling it off again, so only mid.txt with 3000 bytes stays
        // checked.
        for (n in listOf("new.txt", "mid.txt", "new.txt")) check(list, n)
        assertEquals("清理" + Formatter.formatFileSize(a, 3000), text.text)
        clean(text)
        waitFor { list.childCount == 2 }
        assertFalse(mid.exists())
        // After the delete nothing is checked, so the label hides again.
        assertEquals(setOf("new.txt", "old.txt") to View.INVISIBLE, names(list).toSet() to text.visibility)
        view.findViewById<View>(R.id.threeMonthButton).performClick()
        // The three-month filter now matches nothing, as mid.txt is gone.
        waitFor { list.childCount == 0 }
    }
}
