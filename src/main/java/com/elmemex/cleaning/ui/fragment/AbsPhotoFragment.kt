/*
 * A base fragment that walks the folders from getPath on its own thread with FindFile. Subclasses
 * turn each file into a bean through onNextFile, and the beans appear in a four-column grid where
 * they can be opened or ticked for deletion. Every bean is added to fileData and to the adapter on
 * the UI thread, so both lists change only there. onComplete is posted once start returns, and
 * onDestroy stops the walk.
 */
package com.elmemex.cleaning.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.PhotoAdapter
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.file.FindFile
import com.elmemex.cleaning.utils.confirmDelete
import com.elmemex.cleaning.utils.showCleanSize
import com.elmemex.cleaning.utils.toAppOpenFile
import java.io.File
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.frag_photo_clean.*

/**
 * 扫描getPath()给出的目录，以网格列出onNextFile接受的图片或视频，可打开、多选删除
 */
abstract class AbsPhotoFragment<T : FileBean> : Fragment(R.layout.frag_photo_clean) {

    // Created on first use, which may be the first bean the scan posts, before onViewCreated has
    // run.
    private val adapter by lazy { PhotoAdapter(listOf()) }
    private val fileData = arrayListOf<FileBean>() //所有的文件记录
    private val selectFile = LinkedHashSet<FileBean>() //选中的文件
    private var findFile: FindFile? = null

    abstract fun getPath(): List<String>?

    /**
     * Called on the scanning thread for each file found; null leaves the file out.
     */
    abstract fun onNextFile(file: File): T?

    /**
     * Called on the UI thread when the scan is over.
     */
    abstract fun onComplete()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null path list is scanned as an empty array.
        findFile = FindFile((getPath() ?: listOf()).toTypedArray()).apply {
            thread {
                // start runs on the new thread and returns when the walk ends or stop is called,
                // which is why onComplete is posted after it.
                start { file ->
                    onNextFile(file)?.let { bean ->
                        activity?.runOnUiThread {
                            fileData.add(bean)
                            adapter.addItem(bean)
                        }
                    }
                }
                // Skipped when the fragment is no longer attached to an activity.
                activity?.runOnUiThread {
                    onComplete()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        photoRecyclerView.layoutManager = GridLayoutManager(context, 4)
        photoRecyclerView.adapter = adapter
        adapter.setOnItemClick {
            toAppOpenFile(this, File(it.absolutePath))
        }
        adapter.setOnSelector {
            selectFile.add(it)
            upCleanText()
        }
        adapter.setOnUnSelector {
            selectFile.remove(it)
            upCleanText()
        }
        photoCleanText.setOnClickListener {
            requireContext().confirmDelete(selectFile) { deleteFile() }
        }
        upCleanText()
    }

    private fun upCleanText() = photoCleanText.showCleanSize(selectFile)

    private fun deleteFile() {
        selectFile.forEach {
            File(it.absolutePath).delete()
        }
        // This runs before clear, since clearing first would leave nothing to remove.
        fileData.removeAll(selectFile)
        selectFile.clear()
        adapter.setData(fileData)
        upCleanText()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the walk on the scanning thread when the fragment goes away.
        findFile?.stop()
    }
}
