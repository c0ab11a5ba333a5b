package com.elmemex.cleaning.ui.fragment

import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.PhotoAdapter
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.utils.confirmDelete
import com.elmemex.cleaning.utils.toAppOpenFile
import java.io.File

/**
 * 按目录扫描并以网格列出图片
 *
 * @param paths Array<String> 文件目录
 */
class PathPhotoFragment2(paths: Array<String>) : TimeGroupFragment<FileBean>(paths) {

    // The system re-creates the fragment through this constructor, with its paths in the arguments.
    constructor() : this(arrayOf())

    /**
     * Created on first use, so images reported by the scan before onViewCreated land in the same
     * adapter the grid attaches later.
     */
    private val adapter by lazy { PhotoAdapter(listOf()) }

    override fun nextFile(file: File): FileBean {
        return FileBean(file)
    }

    override fun onNextFile(f: FileBean) {
        super.onNextFile(f)
        if (inCheckedTab(f)) adapter.addItem(f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.baseTabRecyclerView).run {
            // Images are laid out four per row.
            layoutManager = GridLayoutManager(this@PathPhotoFragment2.context, 4)
            adapter = this@PathPhotoFragment2.adapter
        }
        adapter.setOnItemClick {
            toAppOpenFile(this, File(it.absolutePath))
        }
        adapter.setOnSelector {
            addSelectFile(it)
        }
        adapter.setOnUnSelector {
            removeSelectFile(it)
        }
        requireView().findViewById<TextView>(R.id.cleanText).setOnClickListener {
            requireContext().confirmDelete(selectFile) {
                deleteFile()
                // After deleting, the grid is rebuilt from the currentData value, or
                // cleared if that value is null.
                adapter.setData(currentData.value ?: listOf())
            }
        }
        selectTotalLiveData.observe(viewLifecycleOwner) {
            // A total of zero or less hides the button; INVISIBLE keeps its space in the layout.
            if (it <= 0) {
                requireView().findViewById<TextView>(R.id.cleanText).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.cleanText).run {
                    visibility = View.VISIBLE
                    text = "清理${Formatter.formatFileSize(requireContext(), it)}"
                }
            }
        }
        currentData.observe(viewLifecycleOwner) {
            // Each new currentData value replaces the whole grid rather than appending.
            adapter.setData(it)
        }
    }

    companion object {
        private const val TITLE_RES_KEY = "TITLE_RES_KEY"
        fun getInstance(paths: Array<String>, @StringRes titleRes: Int = 0): PathPhotoFragment2 {
            val fragment = PathPhotoFragment2(paths)
            val bundle = Bundle()
            // The paths go into the arguments as well, for a fragment the system re-creates.
            bundle.putInt(TITLE_RES_KEY, titleRes)
            bundle.putStringArray(PATHS_KEY, paths)
            fragment.arguments = bundle
            return fragment
        }
    }
}
