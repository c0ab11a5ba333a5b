/*
 * Gathers every file under the short-video folders in shortVideoPath, shows one size line per
 * folder and a grand total, and deletes all of them on the button. It then hands the total to
 * CompleteActivity. The scan runs in a coroutine and fills videoFiles and totalSize, which the
 * delete thread reads later. The button stays disabled until the scan has posted its results to
 * the UI thread, so a delete cannot start on a half-filled list.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.text.format.Formatter
import android.widget.ArrayAdapter
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.shortVideoPath
import com.elmemex.cleaning.utils.getDirFile
import java.io.File
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.act_short_video_clean.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShortVideoDesActivity : BaseActivity2() {

    /**
     * Every file found under all the folders; the delete step walks this list.
     */
    private val videoFiles = arrayListOf<File>()
    /**
     * Sum of the lengths of all files in videoFiles; this is the number passed on to
     * CompleteActivity.
     */
    private var totalSize = 0L

    override fun getLayoutId() = R.layout.act_short_video_clean

    override fun initView() {
        setContentText(R.string.shortVideoTitle)
        cleanVideo.isEnabled = false
        // The coroutine iterates over this copy of the folder list rather than over shortVideoPath
        // itself.
        val copy = shortVideoPath.toList()
        GlobalScope.launch {
            // One line per folder with the size of the files under it.
            val lines = copy.map {
                val files = arrayListOf<File>()
                // getDirFile descends into subfolders, so nested files count too. A folder that
                // cannot be listed adds nothing, and its line shows a size of zero.
                getDirFile(File(it.path), files)
                videoFiles.addAll(files)
                val size = files.map { file -> file.length() }.sum()
                totalSize += size
                "${it.appName}  ${Formatter.formatFileSize(this@ShortVideoDesActivity, size)}"
            }
            runOnUiThread {
                videoList.adapter =
                    ArrayAdapter(this@ShortVideoDesActivity, android.R.layout.simple_list_item_1, lines)
                videoTotalSize.text = "共 ${videoFiles.size} 个短视频文件，" +
                        Formatter.formatFileSize(this@ShortVideoDesActivity, totalSize)
                cleanVideo.isEnabled = true
            }
        }
    }

    override fun initListener() {
        cleanVideo.setOnClickListener {
            // Disabled at once so a second tap cannot start a second delete thread.
            cleanVideo.isEnabled = false
            thread {
                videoFiles.forEach { it.delete() }
                runOnUiThread {
                    startActivity(Intent(this, CompleteActivity::class.java).apply {
                        // The size sent is the scanned total, taken before any delete ran.
                        putExtra("size_key", totalSize)
                    })
                    finish()
                }
            }
        }
    }
}
