/*
 * Tests the APK cleaning screen on real package files. Three APKs are built from the test
 * resources APK, one keeping this app's package so that it counts as installed. The file walk
 * finds them, and ApkActivity lists them in an installed section and a not-installed section.
 * Tests choose rows or whole sections, check the clean button's text, delete files, and start the
 * install intent from the details dialog.
 */
package com.elmemex.cleaning.ui.activity

import android.os.*
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.ApkAdapter
import com.elmemex.cleaning.file.*
import java.io.File
import java.util.Properties
import java.util.zip.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ApkActivityTest {
    private val dir = File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }
    private lateinit var list: RecyclerView
    private lateinit var button: TextView

    /** A real APK: this app's resources APK, the package in its manifest renamed (same length). */
    private fun apk(name: String, pkg: String) = ZipOutputStream(File(dir, name).outputStream()).use { out ->
        val config = Properties().apply { load(ApkActivityTest::class.java.getResourceAsStream("/com/android/tools/test_config.properties")) }
        // Encodes the string as UTF-16LE with a closing NUL and views the bytes as ISO-8859-1,
        // which maps each byte to one char, so String.replace works byte by byte.
        val utf16 = { s: String -> String((s + "\u0000").toByteArray(Charsets.UTF_16LE), Charsets.ISO_8859_1) }
        ZipFile(config.getProperty("android_resource_apk")).use { zip ->
            for (e in zip.entries()) {
                var b = zip.getInputStream(e).readBytes()
                // The manifest stores strings in UTF-16. The old name and both new ones are 20
                // characters long, so the manifest keeps its length.
                if (e.name == "AndroidManifest.xml") b = String(b, Charsets.ISO_8859_1)
                    .replace(utf16("com.elmemex.cleaning"), utf16(pkg)).toByteArray(Charsets.ISO_8859_1)
                // Entries are copied in order; putNextEntry closes the previous entry.
                out.putNextEntry(ZipEntry(e.name)); out.write(b)
            }
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun sections() = (list.adapter as ApkAdapter).dataList

    /**
     * Measuring and laying out the list at 480x2000 creates the holders that
     * findViewHolderForAdapterPosition looks up; a row that was not laid out has none and throws
     * here.
     */
    private fun row(position: Int) = list.run { measure(0, 0); layout(0, 0, 480, 2000); findViewHolderForAdapterPosition(position)!!.itemView }

    private fun choose(position: Int, id: Int = R.id.appChoose) = row(position).findViewById<View>(id).performClick()

    /** Home's walk finds three APKs, one of this (installed) app; then the APK screen opens. */
    private fun open() {
        apk("own.apk", "com.elmemex.cleaning"); apk("a.apk", "org.example.demo.ap1"); apk("b.apk", "org.example.demo.ap2")
        FileManager.start()
        // Polls for up to about 8 s until three APKs under Download are in the container.
        for (i in 0 until 400) if (FileContainer2.apkFileContainer.fileContainer.count { it.absolutePath.startsWith(dir.path) } < 3) Thread.sleep(20)
        synchronized(FileManager) {} // the walk is over
        val a = Robolectric.buildActivity(ApkActivity::class.java).setup().get()
        idle()
        list = a.findViewById(R.id.apkRecyclerView)
        button = a.findViewById(R.id.apkCleanBtn)
        // Sections are compared by title and sorted package names, so the row order within a
        // section does not matter.
        assertEquals("[已安装 [com.elmemex.cleaning], 未安装 [org.example.demo.ap1, org.example.demo.ap2]]",
            sections().map { s -> s.groupData!!.title + " " + s.itemData.map { "${it.packageName}" }.sorted() }.toString())
    }

    @Test
    fun notInstalledApksAreDeletedAndAnInstalledOneInstalls() {
        open()
        // Position 2 is the not-installed header, since position 0 is the installed header and 1
        // is its row.
        choose(2, R.id.allChoose)
        val size = File(dir, "a.apk").length() + File(dir, "b.apk").length()
        // The button shows the combined size of a.apk and b.apk and a count of 2.
        assertEquals("删除" + Formatter.formatFileSize(list.context, size) + "，2个文件", button.text.toString())
        button.performClick()
        // Waits for up to about 4 s for the not-installed section to empty after the delete.
        for (i in 0 until 200) if (sections()[1].itemData.isNotEmpty()) { idle(); Thread.sleep(20) }
        assertEquals("[true, false, false]", listOf("own.apk", "a.apk", "b.apk").map { File(dir, it).exists() }.toString())
        assertEquals(listOf(1, 0), sections().map { it.itemData.size })
        assertEquals(View.GONE, button.visibility)

        // Tapping the installed row opens the details dialog, whose positive button starts a view
        // intent for own.apk.
        row(1).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val texts = listOf(R.id.detailsTime, R.id.detailsPath).map { dialog.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("时间：", "路径："), texts.map { it.take(3) })
        assertTrue(texts[1].endsWith("Download/own.apk"))
        dialog.findViewById<View>(R.id.detailsPositive).performClick()
        val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("android.intent.action.VIEW own.apk", install.action + " " + install.data!!.lastPathSegment)
    }

    @Test
    fun headerAndRowChoicesFollowEachOtherAndCountAFileOnce() {
        open()
        val header = { sections()[1].groupData!!.isCheck }
        // Position 3 is the first not-installed row; it is chosen first so the section choice must
        // not count it twice.
        choose(3)
        choose(2, R.id.allChoose) // the whole section, the chosen row counted once
        assertTrue(button.text.endsWith("2个文件"))
        // Position 4 is the second not-installed row.
        choose(4) // one row off: header off
        // Unchoosing that row turns the header off and leaves one file counted.
        assertEquals("false 1", "${header()} ${button.text.last { it.isDigit() }}")
        choose(4) // all rows on: header on
        assertTrue(header())
    }
}
