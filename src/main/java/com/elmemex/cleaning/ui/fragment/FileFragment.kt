/*
 * Scans the given paths for files on a background thread, turns each found file into a record
 * through the subclass's nextFile, and keeps those records plus a selected subset with its summed
 * size. Subclasses set a format list and an extra filter, get each record on the UI thread through
 * onNextFile, then get onComplete, and onNotData when nothing was found. onViewCreated repeats
 * those end callbacks if the scan finished earlier. The selected total reaches observers through
 * selectTotalLiveData.
 */
package com.elmemex.cleaning.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.file.FindFile
import java.io.File
import kotlin.concurrent.thread

/**
 * 扫描文件Fragment的基类
 */
abstract class FileFragment<T : FileBean>(paths: Array<String>, @LayoutRes contentLayoutId: Int = 0) :
    Fragment(contentLayoutId) {
    // Paths stored in the arguments come back with a fragment that the system re-creates.
    internal val findFile by lazy { FindFile(arguments?.getStringArray(PATHS_KEY) ?: paths) }
    protected val fileData = arrayListOf<T>() //所有的文件记录
    protected val selectFile = arrayListOf<T>() //选中的文件
    protected val selectTotalLiveData = MutableLiveData(0L)
    /**
     * The setter posts to the LiveData only on a real change, and assigning LiveData.value must
     * happen on the main thread, so the select methods belong on it.
     */
    private var selectFileTotal: Long = 0 //选中的总文件大小,注意更新
        set(value) {
            if (value != field) {
                field = value
                selectTotalLiveData.value = value
            }
        }

    /**
     * Records already selected add nothing, so selecting a 100-byte record twice leaves the total
     * at 100, not 200.
     */
    protected fun addSelectFile(vararg t: T): Long {
        var size = 0L
        t.forEach {
            if (!selectFile.contains(it)) {
                size += it.fileSize
                selectFile.add(it)
            }
        }
        selectFileTotal += size
        return selectFileTotal
    }

    /**
     * Only records that are currently selected subtract their size, so removing an unselected one
     * leaves the total unchanged.
     */
    protected fun removeSelectFile(vararg t: T): Long {
        var size = 0L
        t.forEach {
            if (selectFile.contains(it)) {
                size += it.fileSize
                selectFile.remove(it)
            }
        }
        selectFileTotal -= size
        return selectFileTotal
    }

    protected fun cleanAllSelectFile() {
        selectFileTotal = 0
        selectFile.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findFile.apply {
            // The format and the filter are set before the scanning thread starts, so the whole
            // scan uses them.
            format = filterFormat()
            otherFilter.add {
                filterOther(it)
            }
            // Scanning runs off the main thread, and each result reaches the UI through
            // runOnUiThread. fileData grows there with onNextFile, so a list built from it and
            // then fed by onNextFile holds each record once.
            thread {
                start {
                    synchronized(fileData) {
                        val child = nextFile(it)
                        activity?.runOnUiThread {
                            fileData.add(child)
                            onNextFile(child)
                        }
                    }
                }
                // The end callbacks run only while the fragment is still attached.
                if (isAdded) {
                    activity?.runOnUiThread {
                        onComplete()
                    }
                    if (fileCount == 0)
                        activity?.runOnUiThread {
                            onNotData()
                        }
                }
            }
        }
    }

    protected open fun filterFormat(): Array<String>? = null

    protected open fun filterOther(file: File): Boolean = true

    abstract fun nextFile(file: File): T

    abstract fun onNextFile(child: T)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This covers a view that is created after the scan has already finished.
        if (findFile.isComplete) {
            onComplete()
            if (findFile.fileCount == 0)
                onNotData()
        }
    }

    protected open fun onComplete() {

    }

    protected open fun onNotData() {

    }

    companion object {
        internal const val PATHS_KEY = "PATHS_KEY"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the scan so it does not keep working after the fragment is gone.
        findFile.stop()
    }

    protected open fun deleteFile() {
        // Selected records leave the list, their files are deleted, and the selection and its
        // total reset to zero.
        fileData.removeAll(selectFile)
        selectFile.forEach {
            File(it.absolutePath).delete()
        }
        cleanAllSelectFile()
    }
}
