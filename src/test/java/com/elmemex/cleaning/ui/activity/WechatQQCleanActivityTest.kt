/*
 * Robolectric tests for the WeChat and QQ cleaning screens. They write zero-filled files into
 * folders taken from Constant, open the screen and wait until it shows the files' total size. Then
 * they press the clean button, check that every file is gone, and read the intent the screen
 * starts next. The clean helper returns that intent, so a test can read its "size_key" extra or
 * hand it on to CompleteActivity.
 */
package com.elmemex.cleaning.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.format.Formatter
import android.widget.TextView
import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.Constant
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WechatQQCleanActivityTest {

    /** Files of these sizes in these folders; the screen shows their total, clean deletes them. */
    private fun clean(type: Class<out Activity>, vararg files: Pair<String, Int>): Intent {
        // Each file is named "f" plus its byte count inside the given folder, and its parent
        // folders are created first.
        val made = files.map { (dir, size) -> File(dir, "f$size").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) } }
        val a = Robolectric.buildActivity(type).setup().get()
        val text = { a.findViewById<TextView>(R.id.fileSizeNum).text.toString() + " " + a.findViewById<TextView>(R.id.fileSizeUnit).text }
        // The expected text is formatted the same way the screen formats it, so 100, 200, 400 and
        // 800 bytes give the formatted form of 1500.
        val total = Formatter.formatFileSize(a, files.sumOf { it.second }.toLong())
        // Up to 400 rounds of idling the main looper and sleeping 25 ms give the screen about ten
        // seconds to post its total; polling stops as soon as the text matches.
        repeat(400) { if (text() != total) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        assertEquals(total, text())
        a.findViewById<TextView>(R.id.qqCleanBtn).performClick()
        assertEquals(emptyList<File>(), made.filter { it.exists() })
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun wechatCleanDeletesItsFourKinds() {
        Constant.run {
            assertEquals(1500L, clean(WechatCleanActivity::class.java, weChatGarbage[0] to 100, weChatCache[0] to 200,
                weChatFriend[0] to 400, weChatOther[1] to 800).getLongExtra("size_key", 0))
        }
    }

    @Test
    fun qqCleanDeletesItsFourKindsAndNoneShowsZero() {
        Constant.run {
            assertEquals(1500L, clean(QQCleanActivity::class.java, qqGarbage[1] to 100, qqCache[0] to 200,
                qqHead[0] to 400, qqOtherCache[2] to 800).getLongExtra("size_key", 0))
        }
        // With no files, the intent from the QQ screen still reaches CompleteActivity, which must
        // report a release of zero bytes.
        val done = Robolectric.buildActivity(CompleteActivity::class.java, clean(QQCleanActivity::class.java)).setup().get()
        assertEquals("已释放 0 B", done.findViewById<TextView>(R.id.completeText).text.toString())
    }
}
