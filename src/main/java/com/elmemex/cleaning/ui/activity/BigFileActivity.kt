/*
 * Lists the big files of FileContainer2, largest first, lets the user tick several and deletes the
 * ticked files from storage and from the container.
 */
package com.elmemex.cleaning.ui.activity

import android.text.format.Formatter
import android.widget.ArrayAdapter
import android.widget.ListView
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.file.FileContainer2
import java.io.File
import kotlinx.android.synthetic.main.act_big_file_clean.*

class BigFileActivity : BaseActivity2() {

    // The rows as last shown, index-aligned with the list view; showFiles rebuilds it.
    private var files = listOf<FileBean>()

    override fun getLayoutId() = R.layout.act_big_file_clean

    override fun initView() {
        setContentText(R.string.bigFileTitle)
        FileContainer2.bigFileContainer.initFileContainer()
        bigFileList.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        // Shown again on each change of the total, so files the background scan adds later
        // appear and deleted ones go.
        FileContainer2.bigFileContainer.totalFileLength.observe(this) { showFiles() }
    }

    override fun initListener() {
        bigFileList.setOnItemClickListener { _, _, position, _ ->
            files[position].isCheck = bigFileList.isItemChecked(position)
            showSelected()
        }
        deleteBigFile.setOnClickListener {
            val selected = files.filter { it.isCheck }
            // Deletes the files first; the container then drops the same beans, whose sizes were
            // fixed when they were made.
            selected.forEach { File(it.absolutePath).delete() }
            FileContainer2.bigFileContainer.removeAllFile(selected)
            showFiles()
        }
    }

    private fun showFiles() {
        // A sorted copy; e.g. files of 12, 30 and 15 MB show as 30, 15, 12.
        files = FileContainer2.bigFileContainer.fileContainer.sortedByDescending { it.fileSize }
        bigFileList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice,
            files.map { "${File(it.absolutePath).name}  ${Formatter.formatFileSize(this, it.fileSize)}" })
        // A new adapter clears the list's ticks, so they are restored from isCheck.
        files.forEachIndexed { index, bean -> bigFileList.setItemChecked(index, bean.isCheck) }
        showSelected()
    }

    private fun showSelected() {
        val selected = files.filter { it.isCheck }
        // The button is off when nothing is ticked; its text shows the count and total size of the
        // ticked files.
        deleteBigFile.isEnabled = selected.isNotEmpty()
        deleteBigFile.text = "删除 ${selected.size} 个文件（" +
                "${Formatter.formatFileSize(this, selected.map { it.fileSize }.sum())}）"
    }
}
