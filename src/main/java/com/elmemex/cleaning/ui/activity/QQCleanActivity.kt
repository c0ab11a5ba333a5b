/*
 * Scans the directory groups in QQCleanFile and adds up the size of every file found. When the
 * clean button is pressed, it deletes all found files and opens CompleteActivity. fileCall runs
 * once per found file, growing the running total and the cleanFile list. The total goes through
 * LiveData, so the size labels refresh on the main thread.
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

class QQCleanActivity :
    FindFileActivity<QQCleanActivity.QQCleanFile>(R.layout.activity_qq_clean) {

    /**
     * des is only a constructor parameter and is not stored.
     */
    enum class QQCleanFile(override val paths: Array<String>, des: String) : FilePath {
        garbage(paths = Constant.qqGarbage, des = "垃圾文件"),
        cache(paths = Constant.qqCache, des = "临时文件"),
        qqHead(paths = Constant.qqHead, des = "头像缓存"),
        qqPictureCache(paths = Constant.qqOtherCache, des = "图片缓存")
    }

    /**
     * postValue lets fileCall update the total off the main thread. The observer receives the
     * latest value.
     */
    private val totalFileSize = MutableLiveData<Long>()
    /**
     * Guarded by its own lock, because fileCall adds to it while the click handler copies it.
     */
    private val cleanFile = arrayListOf<File>()

    private var totalSize: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        totalFileSize.observe(this, Observer<Long> {
            if (it != null) {
                // The first element of the formatted text fills the number view and the last fills
                // the unit view.
                it.toFileSizeText(this)?.let { text ->
                    findViewById<TextView>(R.id.fileSizeNum).text = text.first()
                    findViewById<TextView>(R.id.fileSizeUnit).text = text.last()
                }
            }
        })

        findViewById<TextView>(R.id.qqCleanBtn).setOnClickListener {
            // A snapshot array is taken under the lock, so later additions do not change what gets
            // deleted.
            deleteFiles(*synchronized(cleanFile) { cleanFile.toTypedArray() })
            val intent = Intent(this, CompleteActivity::class.java)
            // Sends the last delivered total. It is null if no file was found or a posted value
            // has not been dispatched yet.
            intent.putExtra("size_key", totalFileSize.value)
            startActivity(intent)
            finish()

        }
    }

    override fun getFilePaths(): Array<QQCleanFile> = QQCleanFile.values()

    override fun fileCall(
        filePath: QQCleanFile,
        file: File
    ) {
        // For example, files of 1024 and 2048 bytes leave the total at 3072.
        totalSize += file.length()
        totalFileSize.postValue(totalSize)
        synchronized(cleanFile) {
            cleanFile.add(file)
        }
    }

    override fun scanDone() {

    }
}
