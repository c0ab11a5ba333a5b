/*
 * Shows the cache pictures of FileContainer2 in a four-column grid and keeps the set the adapter
 * reports as selected. After a yes in the confirmation dialog, it deletes those files from storage
 * and from the container. It then redraws the grid and the size text.
 */
package com.elmemex.cleaning.ui.activity

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.PhotoAdapter
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.file.FileContainer2
import com.elmemex.cleaning.utils.showCleanSize
import java.io.File
import kotlinx.android.synthetic.main.frag_photo_clean.*

/**
 * 缓存图片：列出FileContainer2.cachePhotoFileContainer中的图片，多选删除
 */
class CachePhotoActivity : BaseActivity2() {

    private val container = FileContainer2.cachePhotoFileContainer
    private val adapter = PhotoAdapter(listOf())
    // A bean selected twice is held once, since FileBean equality is by path.
    private val selectFile = LinkedHashSet<FileBean>() //选中的文件

    override fun getLayoutId(): Int {
        return R.layout.frag_photo_clean
    }

    override fun initView() {
        setContentText("缓存图片")
        // Clears the check marks left from an earlier visit.
        container.initFileContainer()
        photoRecyclerView.layoutManager = GridLayoutManager(this, 4)
        photoRecyclerView.adapter = adapter
        adapter.setData(container.fileContainer)
    }

    override fun initListener() {
        adapter.setOnSelector {
            selectFile.add(it)
            upCleanText()
        }
        adapter.setOnUnSelector {
            selectFile.remove(it)
            upCleanText()
        }
        photoCleanText.setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.askDelete), selectFile.size))
                .setPositiveButton(R.string.yes) { _, _ ->
                    deleteFile()
                }
                .setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    // Recomputed from the whole selection after every change.
    private fun upCleanText() = photoCleanText.showCleanSize(selectFile)

    private fun deleteFile() {
        // Deletes only selected beans that are still in the container.
        val list = container.fileContainer.filter { selectFile.contains(it) }
        list.forEach {
            File(it.absolutePath).delete()
        }
        // Removes the beans with the sizes they had when they were made.
        container.removeAllFile(list)
        // Emptied after deletion, so the text shows no selection.
        selectFile.clear()
        // The grid gets the container after the removal, so deleted pictures disappear.
        adapter.setData(container.fileContainer)
        upCleanText()
    }
}
