/*
 * Lists the labels of the installed apps, then those of the APK files in FileContainer2, one row
 * each, and ends with the counts.
 */
package com.elmemex.cleaning.ui.activity

import android.widget.ArrayAdapter
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileContainer2
import kotlinx.android.synthetic.main.act_antivirus_clean.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AntivirusActivity : BaseActivity2() {

    /**
     * Backs the adapter; adapter.add appends to this list.
     */
    private val scanned = arrayListOf<String>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun getLayoutId() = R.layout.act_antivirus_clean

    override fun initView() {
        setContentText(R.string.antivirusTitle)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, scanned)
        scanList.adapter = adapter

        // Installed apps first, then the APK files the background scan has found so far.
        GlobalScope.launch {
            val apps = packageManager.getInstalledPackages(0).map {
                // Uses the package name when a package has no application info.
                it.applicationInfo?.loadLabel(packageManager)?.toString() ?: it.packageName
            }
            // Holds only what a storage walk has put in the container so far.
            val apks = FileContainer2.apkFileContainer.fileContainer.map { it.label }
            (apps + apks).forEach { name ->
                runOnUiThread {
                    scanState.text = "正在扫描：$name"
                    // Each name is posted separately, so the rows appear in posting order.
                    adapter.add("$name  已扫描")
                }
            }
            runOnUiThread {
                // Posted after all name posts, so it is shown last; e.g. 40 apps and 3 APKs give
                // 43.
                scanState.text = "扫描完成，共扫描 ${apps.size + apks.size} 项" +
                        "（应用 ${apps.size} 个，安装包 ${apks.size} 个）"
            }
        }
    }

    override fun initListener() {
    }
}
