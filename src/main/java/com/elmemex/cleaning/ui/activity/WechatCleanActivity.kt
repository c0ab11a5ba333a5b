/*
 * Finds WeChat leftover files and deletes them on request. FindFileActivity scans the paths of
 * each WechatCleanFile entry and hands every file found to fileCall. fileCall adds the file's
 * length to a running total, posts that total to totalFileSize and records the file in cleanFile.
 * The observer set up in onCreate shows the total as a number and a unit. The clean button deletes
 * a copy of the recorded files, opens CompleteActivity with the size, and finishes.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.elmemex.base.util.toFileSizeText
import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.Constant
import java.io.File

class WechatCleanActivity :
    FindFileActivity<WechatCleanActivity.WechatCleanFile>(R.layout.activity_wechat_clean) {
    private val totalFileSize = MutableLiveData<Long>()
    private val cleanFile = ArrayList<File>()
    private var totalSize = 0L

    enum class WechatCleanFile(override val paths: Array<String>, des: String) :
        FindFileActivity.FilePath {
        garbage(Constant.weChatGarbage, "垃圾文件"),
        cache(Constant.weChatCache, "缓存表情"),
        qqHead(Constant.weChatFriend, "朋友圈缓存"),
        qqPictureCache(Constant.weChatOther, "其他缓存")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        totalFileSize.observe(this, Observer {
            if (it == null) return@Observer
            // toFileSizeText yields the number text first and the unit text last; if it returns
            // null, both views keep their old text.
            it.toFileSizeText(this@WechatCleanActivity)?.let {
                findViewById<TextView>(R.id.fileSizeNum).text = it.first()
                findViewById<TextView>(R.id.fileSizeUnit).text = it.last()
            }
        })

        findViewById<TextView>(R.id.qqCleanBtn).setOnClickListener {
            // The list is copied under the same lock fileCall uses, so deletion works on a copy
            // while scanning may still add files. Pressing the button before the scan ends deletes
            // only the files found so far.
            deleteFiles(*synchronized(cleanFile) { cleanFile.toTypedArray() })
            val intent = Intent(this, CompleteActivity::class.java)
            // If no file has been found yet, value is null and a null Long is sent.
            intent.putExtra("size_key", totalFileSize.value)
            startActivity(intent)
            finish()
        }
    }

    override fun getFilePaths(): Array<WechatCleanFile> {
        return WechatCleanFile.values()
    }

    override fun fileCall(filePath: WechatCleanFile, file: File) {
        totalSize += file.length()
        // postValue lets this run on any thread, and the observer receives the latest total on the
        // main thread.
        totalFileSize.postValue(totalSize)

        synchronized(cleanFile) {
            cleanFile.add(file)
        }
    }

    override fun scanDone() {
    }
}
