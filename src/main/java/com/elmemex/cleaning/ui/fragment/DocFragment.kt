/*
 * Shows the files of one document type, taken from a shared FileContainer2 container picked by the
 * "title" argument. The files can be opened, or ticked and deleted. The list is rebuilt from the
 * container whenever its count LiveData changes, so files the scan finds later appear while the
 * page is open. Deleting removes the files from disk and from the container, so any other reader
 * of that container sees the removal.
 */
package com.elmemex.cleaning.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.FileAdapter
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.file.FileContainer2
import com.elmemex.cleaning.file.FileType
import com.elmemex.cleaning.utils.confirmDelete
import com.elmemex.cleaning.utils.showCleanSize
import com.elmemex.cleaning.utils.toAppOpenFile
import kotlinx.android.synthetic.main.frag_doc_clean.*
import java.io.File

/**
 * 一种文档类型的文件列表，参数 "title" 为 FileType 的名字
 */
class DocFragment : Fragment(R.layout.frag_doc_clean) {

    companion object {
        /**
         * The container FileManager fills for each document type.
         */
        private val containers = linkedMapOf(
            FileType.doc to FileContainer2.docData,
            FileType.pdf to FileContainer2.pdfData,
            FileType.ppt to FileContainer2.pptData,
            FileType.xls to FileContainer2.xlsData,
            FileType.txt to FileContainer2.txtData
        )

        /**
         * The document types in the map's order.
         */
        val tabTitle = containers.keys.toList()
    }

    private val container by lazy {
        // Throws when the argument is missing or names no FileType, and getValue throws for a type
        // with no entry. For example, "pdf" picks pdfData.
        containers.getValue(FileType.valueOf(requireArguments().getString("title")!!))
    }

    private val adapter = FileAdapter(listOf())

    /**
     * A set, so ticking the same file again does not count it twice.
     */
    private val selectFile = HashSet<AllFileBean>() //选中的文件

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The beans outlive this page, so a check left from an earlier visit is cleared.
        container.initFileContainer()
        docRecyclerView.layoutManager = LinearLayoutManager(context)
        docRecyclerView.adapter = adapter
        adapter.setOnItemClick {
            toAppOpenFile(this, File(it.absolutePath))
        }
        adapter.setOnSelector {
            selectFile.add(it)
            upText()
        }
        adapter.setOnUnSelector {
            selectFile.remove(it)
            upText()
        }
        cleanText.setOnClickListener {
            requireContext().confirmDelete(selectFile) { deleteFile() }
        }
        // The scan may still be filling the container; every change rebuilds the list.
        container.countLiveData.observe(viewLifecycleOwner) {
            // The count value itself is not used; each change rebinds the whole list.
            adapter.setData(container.fileContainer)
        }
        adapter.setData(container.fileContainer)
        upText()
    }

    private fun upText() = cleanText.showCleanSize(selectFile)

    private fun deleteFile() {
        selectFile.forEach {
            File(it.absolutePath).delete()
        }
        // After the files are gone from disk, their beans leave the shared container, so the next
        // rebuild no longer shows them.
        container.removeAllFile(selectFile)
        selectFile.clear()
        adapter.setData(container.fileContainer)
        upText()
    }
}
