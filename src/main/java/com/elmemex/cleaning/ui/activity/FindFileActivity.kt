/*
 * Base for screens that scan files in the background. On creation it walks each FilePath returned
 * by getFilePaths and hands the files reported by FileUtils.scanFile to fileCall. It then calls
 * scanDone, and onDestroy cancels the scan.
 */
package com.elmemex.cleaning.ui.activity

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.cleaning.utils.FileUtils
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class FindFileActivity<T : FindFileActivity.FilePath>(@LayoutRes contentLayout: Int) : AppCompatActivity(contentLayout) {
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // GlobalScope is not tied to the activity, so the cancel in onDestroy is what stops the
        // scan; fileCall and scanDone run on this coroutine's background thread.
        job = GlobalScope.launch {
            getFilePaths().forEach {
                // A cancelled job returns early here or inside scanFile, and then scanDone is
                // never called.
                if (!isActive) {
                    return@launch
                }
                FileUtils.scanFile(it.paths, { !isActive }) { file ->
                    fileCall(it, file)
                }
            }
            scanDone()
        }
    }

    interface FilePath {
        val paths: Array<String>
    }

    abstract fun getFilePaths(): Array<T>

    abstract fun fileCall(filePath: T, file: File)


    abstract fun scanDone()

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }

    protected fun deleteFiles(vararg files: File) {
        files.forEach {
            it.delete()
        }
    }
}
