/*
 * Shows the APK files held in FileContainer2's apk container as a sectioned list and lets the user
 * pick entries to delete. The header and item selection callbacks add to or remove from
 * deleteStack, and upText turns that set into the clean button's label or hides the button. The
 * clean button deletes the chosen files in a coroutine, removes them from the container, then
 * updates the adapter and button on the UI thread. Tapping an item opens a details dialog with an
 * install action.
 */
package com.elmemex.cleaning.ui.fragment

import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.SectionData
import com.elmemex.base.widget.loaddialog.LoadingDialog
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.ApkAdapter
import com.elmemex.cleaning.bean.AppBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.FileContainer2
import com.elmemex.cleaning.utils.toAppOpenFile
import com.elmemex.cleaning.view.SeeDetailsDialog
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.android.synthetic.main.fragment_apk2.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ApkFragment2 : Fragment(R.layout.fragment_apk2), BaseSectionAdapter.ItemSelectListener<TitleBean_Group,AppBean> {

    /**
     * Entries chosen for deletion. Adding an entry that is already present leaves the set
     * unchanged, so the total size and count reflect distinct entries.
     */
    private val deleteStack = HashSet<AppBean>()

    private val adapter: ApkAdapter = ApkAdapter(FileContainer2.apkFileContainer.fileContainer)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        apkRecyclerView.layoutManager = LinearLayoutManager(context)
        apkRecyclerView.adapter = adapter
        adapter.itemSelectListener = this
        apkCleanBtn.setOnClickListener {
            // With nothing selected the tap does nothing and no dialog appears.
            if (deleteStack.isEmpty()) return@setOnClickListener
            context?.let {ctx->
                val loadingView = LoadingDialog(ctx).setCancelable(false).setTitleText("正在删除...")
                loadingView.show()
                // Delete the selected files off the main thread, then refresh the list on the UI thread
                GlobalScope.launch {
                    deleteStack.forEach {
                        File(it.absolutePath).delete()
                    }
                    // Both the container and the adapter are updated from the same set, so it is
                    // cleared only after both removals have used it.
                    FileContainer2.apkFileContainer.removeAllFile(deleteStack)
                    activity?.runOnUiThread {
                        adapter.removeAllItem(deleteStack)
                        deleteStack.clear()
                        loadingView.dismiss()
                        // The set is empty by now, so this hides the button.
                        upText()
                    }
                }
            }
        }
    }

    private fun upText(){
        if(deleteStack.isEmpty()){
            apkCleanBtn?.visibility = View.GONE
        }else {
            // For files of 1,000,000 and 500,000 bytes the sum is 1,500,000, and the label shows
            // that size formatted along with a count of 2.
            val size = deleteStack.map { it.fileSize }.sum()
            apkCleanBtn?.visibility = View.VISIBLE
            apkCleanBtn.text = "删除" +Formatter.formatFileSize(context, size)+ "，" + deleteStack.size + "个文件"
        }
    }


    override fun onSelectHeader(isSelect: Boolean, treeData: SectionData<TitleBean_Group, AppBean>) {
        // Selecting a section header adds or removes every item in that section at once.
        if (isSelect) deleteStack.addAll(treeData.itemData)
        else deleteStack.removeAll(treeData.itemData)
        upText()
    }

    override fun onSelectSubItem(
        isSelect: Boolean,
        treeData: SectionData<TitleBean_Group, AppBean>,
        subItem: AppBean
    ) {
        if (isSelect) deleteStack.add(subItem) else deleteStack.remove(subItem)
        upText()
    }

    override fun onClickSubItem(treeData: SectionData<TitleBean_Group, AppBean>, subItem: AppBean) {
        context?.let { ctx->
            SeeDetailsDialog(ctx)
                .setTime(DateFormat.getInstance().format(Date(subItem.fileLastModified)))
                .setPath(subItem.absolutePath.removePrefix("/storage/emulated/0"))
                .setOnNegativeClick({ it.dismiss() }, "取消")
                .setOnPositiveClick({
                    // Hands the file to toAppOpenFile, then closes the dialog.
                    toAppOpenFile(this, File(subItem.absolutePath));it.dismiss()
                }, "安装")
                .show()
        }
    }

}
