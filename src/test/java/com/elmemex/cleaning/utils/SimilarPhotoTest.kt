/*
 * Tests that SimilarPhoto.find puts pictures into a group only when they look alike.
 * PhotoTestFiles draws small bitmaps with a coloured background and a corner square, optionally
 * with a tiny white mark, and saves them to external storage. It also has helpers that run pending
 * main-looper work and poll a condition until it holds.
 */
package com.elmemex.cleaning.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.os.Looper
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.utils.PhotoTestFiles.image
import java.io.File
import java.util.Calendar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

object PhotoTestFiles {
    /** A 64x48 picture: background bg, a square fg; dot adds a small white mark (a near-identical copy). */
    fun image(path: String, bg: Int, fg: Int = Color.BLUE, dot: Boolean = false, month: Int? = null) =
        File(Environment.getExternalStorageDirectory(), path).apply {
            parentFile!!.mkdirs()
            val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).apply {
                drawColor(bg)
                drawRect(0f, 0f, 24f, 24f, Paint().apply { color = fg })
                if (dot) drawRect(60f, 44f, 62f, 46f, Paint().apply { color = Color.WHITE })
            }
            // A ".jpg" path is saved as JPEG at quality 95, and any other path as PNG, which
            // ignores the quality value.
            outputStream().use { bitmap.compress(if (path.endsWith(".jpg")) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, 95, it) }
            // The month is a Calendar month index, so 0 means January. The last-modified time
            // becomes the tenth of that month in a fixed year, at the current time of day.
            month?.let { setLastModified(Calendar.getInstance().apply { set(2023, it, 10) }.timeInMillis) }
        }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * It runs up to 400 rounds of 25 ms each, about ten seconds, and then fails the test.
     */
    fun waitFor(test: () -> Boolean) {
        for (i in 0 until 400) {
            idle()
            if (test()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }
}

/**
 * NATIVE graphics mode makes Canvas really draw pixels, so the compressed files hold the drawn
 * pictures.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SimilarPhotoTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun onlyPhotosThatLookAlikeAreGrouped() {
        // Dark red changes only the colour, the swapped picture changes only the layout, and the
        // text file cannot be decoded. None of these may join a group.
        val photos = listOf(
            image("p/red.png", Color.RED), image("p/red-dot.jpg", Color.RED, dot = true),
            image("p/dark-red.png", Color.rgb(120, 0, 0)), // same layout, other colour
            image("p/swapped.png", Color.BLUE, Color.RED), // same colours, other layout
            image("p/plain.png", Color.GRAY, Color.GRAY), image("p/plain-dot.png", Color.GRAY, Color.GRAY, dot = true),
            File(context.filesDir, "broken.jpg").apply { writeText("not a picture") }
        ).map { ImageBean(it) }
        // Each group is reduced to its sorted file names and the groups are compared as a set, so
        // the order of groups and of their photos does not matter.
        assertEquals(setOf(listOf("red-dot.jpg", "red.png"), listOf("plain-dot.png", "plain.png")),
            SimilarPhoto.find(context, photos).map { g -> g.photos!!.map { File(it.absolutePath).name }.sorted() }.toSet())
    }
}
