/*
 * Tests the file walk that fills FileContainer2's containers: files are laid out on external
 * storage and the test checks where each one lands. Completion can arrive after start returns, so
 * walk() registers a NextFileCallback, starts the walk, and alternates idling the main looper with
 * short sleeps until onComplete arrives. Further tests cover clearing the APK container, both
 * forms of scanDirFile and the size text helpers.
 */
package com.elmemex.cleaning.file

import android.os.Environment
import android.os.Looper
import com.elmemex.cleaning.bean.AppBean
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.ui.activity.HomeActivity2
import com.elmemex.cleaning.utils.formatFileSize
import com.elmemex.cleaning.utils.getSizeString
import java.io.File
import java.io.RandomAccessFile
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileManagerTest {

    private val root = Environment.getExternalStorageDirectory()

    /**
     * Creates the parent folders and sets the file to exactly size bytes without writing them one
     * by one, so sizes such as 11 MB are cheap.
     */
    private fun file(path: String, size: Long = 100) = File(root, path).apply {
        parentFile!!.mkdirs()
        RandomAccessFile(this, "rw").use { it.setLength(size) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs start and waits until the walk tells its listener it is complete; returns what it was told. */
    private fun walk(start: () -> Unit): Map<FileType, List<FileBean>> {
        synchronized(FileManager) {} // an earlier test's walk is over
        idle()
        val told = mutableMapOf<FileType, List<FileBean>>()
        var complete = false
        val callback = object : NextFileCallback {
            override fun onNextFile(type: FileType, fileBean: FileBean) {}
            // Only the batched results are kept, and for each type a later batch replaces an
            // earlier one.
            override fun onNextFiles(type: FileType, fileBeans: List<FileBean>) {
                told[type] = fileBeans
            }
            override fun onComplete() {
                complete = true
            }
        }
        FileManager.addCallBack(callback)
        start()
        // Up to 400 rounds of 25 ms, about 10 s, before the assertion below fails.
        for (i in 0 until 400) {
            idle()
            if (complete) break
            Thread.sleep(25)
        }
        // The callback is removed before asserting, so a failing test leaves no listener behind.
        FileManager.removeCallBack(callback)
        assertTrue(complete)
        return told
    }

    /**
     * Sorted file names, so the order of the walk does not matter.
     */
    private fun names(container: ConcurrentFileContainer<*>) =
        container.fileContainer.map { File(it.absolutePath).name }.sorted()

    @Test
    fun homeScreenWalkFillsTheContainers() {
        // A real APK of an installed package (this app's own), and one that cannot be read.
        val config = Properties().apply { load(ClassLoader.getSystemResourceAsStream("com/android/tools/test_config.properties")) }
        // test_config.properties gives the path of the resources APK built for these tests; a copy
        // of it serves as the APK of an installed package.
        val installed = File(config.getProperty("android_resource_apk")).copyTo(file("Download/app.apk"), true)
        // A 300-byte file that is not a valid package counts toward unInstallApkSize.
        file("Download/broken.apk", 300)
        // The cache photos are one in a hidden .thumbnails folder and one in a chat picture
        // folder, 1000 + 2000 = 3000 bytes in all.
        file("DCIM/.thumbnails/t1.jpg", 1000)
        file("tencent/MobileQQ/chatpic/c2.png", 2000)
        file("Music/song.mp3", 500)
        for (name in listOf("a.docx", "b.pdf", "c.pptx", "d.xls", "e.txt")) file("Documents/$name")
        // The empty document must land in no list, since each document list is expected to hold
        // only its one sized file.
        file("Documents/empty.txt", 0)
        // At 11 MB this is the only big file in this layout.
        file("Movies/big.mkv", 11L * 1024 * 1024)

        // Setting up the home screen is what starts the walk here.
        walk { Robolectric.buildActivity(HomeActivity2::class.java).setup() }

        FileContainer2.run {
            assertEquals(listOf("app.apk", "broken.apk"), names(apkFileContainer))
            assertEquals(installed.length(), ApkFileContainer.installApkSize.value)
            assertEquals(300L, ApkFileContainer.unInstallApkSize.value)
            assertEquals(listOf("c2.png", "t1.jpg"), names(cachePhotoFileContainer))
            assertEquals(3000L, cachePhotoFileContainer.totalFileLength.value)
            assertEquals(2, cachePhotoFileContainer.countLiveData.value)
            assertEquals(listOf("big.mkv"), names(bigFileContainer))
            assertEquals(listOf("song.mp3"), names(musicFileContainer))
            assertEquals(listOf(listOf("a.docx"), listOf("b.pdf"), listOf("c.pptx"), listOf("d.xls"), listOf("e.txt")),
                listOf(docData, pdfData, pptData, xlsData, txtData).map { names(it) })
        }
    }

    @Test
    fun eachFileGoesWhereItsKindSaysAndAWalkReplacesTheLast() {
        file("Music/long.MP3", 12L * 1024 * 1024) // big and music
        file("DCIM/Camera/own.jpg") // a picture, but not a cache photo
        file("tencent/MicroMsg/sns/s.webp", 400)
        // old.pdf is found by the first walk and deleted before the second, so an empty pdf list
        // shows that the second walk replaced the first rather than adding to it.
        val gone = file("Download/old.pdf", 700)
        walk { FileManager.start() }
        gone.delete()
        val told = walk { FileManager.start() }

        FileContainer2.run {
            assertEquals(listOf("long.MP3"), names(bigFileContainer))
            assertEquals(listOf("long.MP3"), names(musicFileContainer))
            assertEquals(listOf("s.webp"), names(cachePhotoFileContainer))
            // Cache photos are held as ImageBean.
            assertTrue(cachePhotoFileContainer.fileContainer.single() is ImageBean)
            assertEquals(400L, cachePhotoFileContainer.totalFileLength.value)
            assertEquals(0, pdfData.fileCount)
            assertEquals(0L, pdfData.totalFileLength.value)
        }
        // Only big files, music and images reach the callback as batches.
        assertEquals(setOf(FileType.bigFile, FileType.music, FileType.image), told.keys)
    }

    @Test
    fun clearingTheApkContainerResetsItsTotals() {
        synchronized(FileManager) {} // an earlier test's walk is over
        val apks = FileContainer2.apkFileContainer
        apks.addFile(AppBean(file("Download/a.apk", 300)))
        // Clearing resets both the container's total and the uninstalled size; idle runs the
        // main-looper work before the values are read.
        apks.clearAllFile()
        idle()
        assertEquals(0L to 0L, apks.totalFileLength.value to ApkFileContainer.unInstallApkSize.value)
    }

    @Test
    fun scanDirFileInBothFormsAndTheSizeTexts() {
        file("Pictures/Screenshots/a.png")
        file("Pictures/Screenshots/sub/b.png")
        file("Pictures/Screenshots/c.mp4")
        file("Pictures/Screenshots/d.png", 0)
        // d.png is empty and b.png is nested, so the filtered form below finds a.png and b.png:
        // empty files are left out and subfolders are searched.
        val dir = File(root, "Pictures/Screenshots")
        val found = mutableListOf<String>()
        // This form maps each match through the given function, here to its name, and also reports
        // each mapped item to the callback.
        val names = FileManager.scanDirFile(dir, { name }, { name.endsWith(".png") }, object : DirNextFileCallback<String> {
            override fun onNextFile(item: String) {
                found.add(item)
            }
        })
        assertEquals(listOf("a.png", "b.png"), names.sorted())
        assertEquals(names, found)
        // The list form takes a folder filter, a file filter and maxCount; with 1 it returns a
        // single match.
        assertEquals(listOf("c.mp4"), FileManager.scanDirFile(listOf(dir), { true }, { it.name.endsWith(".mp4") }, maxCount = 1).map { it.name })
        assertEquals(1, FileManager.scanDirFile(listOf(dir), { true }, { true }, maxCount = 1).size)
        // Rejecting the folder named sub keeps b.png out of the count.
        assertEquals(3, FileManager.scanDirFile(listOf(dir), { it.name != "sub" }, { true }).size)

        // formatFileSize splits a size into a number and a unit, and getSizeString joins the two
        // with a space.
        val (number, unit) = formatFileSize(1536)
        assertEquals("$number $unit", 1536L.getSizeString())
        assertTrue(number.first().isDigit() && unit.isNotEmpty())
    }
}
