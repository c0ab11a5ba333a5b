/*
 * Covers the photo screens under Robolectric with native graphics mode, so bitmaps written by
 * PhotoTestFiles.image hold real pixel data. PhotoCleanActivity is fed cache thumbnails, a
 * screenshot and pairs of similar photos; its summary sizes, its similar groups and the screens
 * each tile opens are checked, then a similar group and the cache photos are deleted through
 * confirm dialogs. Another test destroys the screen mid-scan, and a last one checks the folder
 * browser in mixed and video-only modes.
 */
package com.elmemex.cleaning.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileContainer2
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.PhotoTestFiles.idle
import com.elmemex.cleaning.utils.PhotoTestFiles.image
import com.elmemex.cleaning.utils.PhotoTestFiles.waitFor
import com.elmemex.cleaning.utils.getSizeString
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoScreensTest {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Presses the latest dialog's positive button, button1, and runs posted work.
     */
    private fun yes() {
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        idle()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent) = Robolectric.buildActivity(cls, intent).setup().get()

    /** The names in the grid once its scan is over; taps check of the first row if given. */
    private fun Activity.grid(check: Int? = null) = findViewById<RecyclerView>(R.id.photoRecyclerView).run {
        Thread.sleep(300)
        waitFor { childCount > 0 }
        // Only the first row's control is tapped, and only when an id is given.
        check?.let { getChildAt(0).findViewById<View>(it).performClick() }
        (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.photoName)?.text?.toString() }.sorted()
    }

    @Test
    fun leavingPhotoCleanDuringItsScreenshotScanLoadsNothingIntoIt() {
        image("Pictures/Screenshots/s.png", Color.WHITE)
        // The activity is destroyed right after create while its screenshot scan runs; the wait
        // then requires the size text to move off its scanning label.
        val activity = Robolectric.buildActivity(PhotoCleanActivity::class.java).create().destroy().get()
        waitFor { activity.text(R.id.similarPhotoItemSize) != "扫描中..." }
    }

    @Test
    fun photoCleanShowsCachePhotosScreenshotsAndSimilarPhotos() {
        // PhotoCleanActivity keeps these in static fields that outlive an activity, so they are
        // reset through reflection.
        for ((field, value) in listOf("photoGroups" to null, "findSimilarPhotoEnd" to false)) {
            PhotoCleanActivity::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        }
        PhotoCleanActivity.similarPhotoData.clear()
        // a1 and a2 share a color and a month, a2 with a dot; b1 and b2 share a color but lie
        // three months apart. Each pair is expected to form one similar group.
        val a = listOf(image("DCIM/Camera/a1.png", Color.RED, month = 2), image("DCIM/Camera/a2.png", Color.RED, dot = true, month = 2))
        val b = listOf(image("Pictures/b1.jpg", Color.GREEN, month = 0), image("Pictures/b2.jpg", Color.GREEN, dot = true, month = 3))
        // c.png, drawn in two colors, is expected in no similar group.
        image("DCIM/Camera/c.png", Color.YELLOW, Color.MAGENTA)
        val shot = image("Pictures/Screenshots/s.png", Color.WHITE, Color.BLACK)
        val cache = (1..3).map { image("DCIM/.thumbnails/t$it.jpg", Color.GRAY) }
        FileManager.start()
        // All three thumbnails must be in the cache container before the activity reads it.
        waitFor { FileContainer2.cachePhotoFileContainer.fileCount == 3 }

        // The similar-photo scan (synchronized on the companion) waits until the tap is answered.
        val activity = synchronized(PhotoCleanActivity.Companion) {
            open(PhotoCleanActivity::class.java, Intent()).apply { tap(R.id.similarPhotoItem) }
        }
        // Tapping during the scan only shows a toast.
        assertEquals("正在扫描中...", ShadowToast.getTextOfLatestToast())
        waitFor { activity.text(R.id.similarPhotoItemSize) != "扫描中..." && activity.findViewById<ImageView>(R.id.photoImage3).drawable != null }
        // Expected: cache count 3, the cache bytes, the screenshot's bytes, and the bytes of all
        // four similar photos.
        assertEquals(listOf("3", "共占用" + cache.sumOf { it.length() }.getSizeString(), shot.length().getSizeString(), (a + b).sumOf { it.length() }.getSizeString()),
            listOf(R.id.textCount, R.id.pictureSize, R.id.screenshotPhotoItemSize, R.id.similarPhotoItemSize).map { activity.text(it) })
        // Groups are keyed by their titles; b's title spans its months as a range.
        assertEquals(mapOf("2023年1月--2023年4月" to b.map { it.name }, "2023年3月" to a.map { it.name }),
            PhotoCleanActivity.similarPhotoData.associate { s -> s.groupData!!.title to s.itemData.map { File(it.absolutePath).name }.sorted() })
        val app = shadowOf(activity)
        activity.tap(R.id.screenshotPhotoItem)
        // Each tile starts a screen; building it from the recorded intent shows which files it
        // lists.
        assertEquals(listOf("s.png"), open(PathPhotoActivity::class.java, app.nextStartedActivity).grid())
        activity.tap(R.id.photoContent)
        assertEquals(cache.map { it.name }, open(CachePhotoActivity::class.java, app.nextStartedActivity).grid())

        // Similar photos: the first group, chosen whole, is deleted.
        activity.tap(R.id.similarPhotoItem)
        // The first group, here b, is checked whole through its first row and then deleted.
        open(SimilarPhotoActivity::class.java, app.nextStartedActivity).apply { grid(R.id.allChoose); tap(R.id.photoCleanText) }
        yes()
        // Only a's files survive.
        assertEquals(a, (a + b).filter { it.exists() })
        assertEquals(listOf("2023年3月"), PhotoCleanActivity.similarPhotoData.map { it.groupData!!.title })

        activity.tap(R.id.clean)
        yes()
        // The completion intent carries 3 in image_count_k.
        assertEquals(3, app.nextStartedActivity.getIntExtra("image_count_k", -1))
        waitFor { cache.none { it.exists() } }
        // A fresh screen, with the cache photos gone, has nothing to clean and says so in a toast.
        open(PhotoCleanActivity::class.java, Intent()).tap(R.id.clean)
        assertEquals("没有可清理的图片", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun folderBrowserListsPicturesAndVideosOrOnlyVideos() {
        image("DCIM/Camera/p.PNG", Color.RED)
        // The .txt written next to the picture and video must be left out of the grid.
        val video = File(Constant.CAMERA, "v.mp4").apply { writeBytes(ByteArray(300)) }
        File(Constant.CAMERA, "notes.txt").writeText("text")
        val context = RuntimeEnvironment.getApplication()
        // This getInstance takes folders and a title string; the overload below takes a string
        // resource and a video-only flag.
        val all = open(PathPhotoActivity::class.java, PathPhotoActivity.getInstance(context, arrayOf(Constant.CAMERA), "相机"))
        // The upper-case .PNG is listed along with the video.
        assertEquals(listOf("相机", "p.PNG", "v.mp4"), listOf(all.text(R.id.titleText)) + all.grid())
        val videos = open(PathPhotoActivity::class.java, PathPhotoActivity.getInstance(context, arrayOf(Constant.CAMERA), R.string.myVideo, true))
        // Only the video is listed; its check view is tapped so the delete removes it.
        assertEquals(listOf("我的视频", "v.mp4"), listOf(videos.text(R.id.titleText)) + videos.grid(R.id.checkView))
        videos.tap(R.id.photoCleanText)
        yes()
        assertFalse(video.exists())
    }
}
