/*
 * Scans storage for cleanable files, shows them as checkable sections and passes the chosen
 * entries to the cleaning screen. onCreate starts a colour animation and the loading indicators,
 * then runs startScanning in a GlobalScope coroutine and hands its section list to setAdapter,
 * which switches to the main thread. Checking a header or a row calls onSelectHeader or
 * onSelectSubItem, which keep the stack set of chosen GarbageBean entries, and upText shows their
 * total size on the clean button. The clean button copies stack into ScanActivity.garbage before
 * it starts that activity.
 */
package com.elmemex.cleaning.ui.activity

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.CleanAdapter
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.GarbageItemBean
import com.elmemex.cleaning.bean.GarbageSectionData
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.FileContainer2
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.adGarbagePaths
import com.elmemex.cleaning.file.applicationGarbagePath
import com.elmemex.cleaning.utils.formatFileSize
import com.elmemex.cleaning.utils.getInstallAppPackageName
import com.elmemex.cleaning.utils.getSizeString
import com.gyf.immersionbar.ImmersionBar

import java.io.File
import java.util.HashSet

import kotlinx.android.synthetic.main.act_clean_clean.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts as the adapter's selection listener, so every checkbox change made through the adapter
 * lands in this activity.
 */
class CleanActivity : AppCompatActivity(), BaseSectionAdapter.ItemSelectListener<TitleBean_Group, GarbageBean> {
    private lateinit var adapter: CleanAdapter
    private var colorAnimator: ValueAnimator? = null
    /**
     * Total shown in the large number and unit views; every assignment refreshes them, from
     * whichever thread makes it.
     */
    private var garbageSize = 0L
        set(value) {
            field = value
            val update: () -> Unit = {
                if (!isFinishing) {
                    // formatFileSize returns a pair: first is the number text and second is the
                    // unit text.
                    val result = formatFileSize(garbageSize)
                    numberText.text = result.first
                    unitText.text = result.second
                }
            }
            // Update the size display directly on the main thread, otherwise post it there
            if (Looper.myLooper() == Looper.getMainLooper()) {
                update()
            } else {
                runOnUiThread { update() }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_clean_clean)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .init()

        // stack is still empty at this point, so the button starts with the plain clean label.
        upText()

        // ofArgb interpolates colours and needs API 21, so older devices use ofObject with
        // ArgbEvaluator.
        colorAnimator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ValueAnimator.ofArgb(
                Color.parseColor("#0B66EF"),
                Color.parseColor("#FF8D1A"),
                Color.parseColor("#FF0000")
            )
        } else {
            ValueAnimator.ofObject(
                ArgbEvaluator(),
                Color.parseColor("#0B66EF"),
                Color.parseColor("#FF8D1A"),
                Color.parseColor("#FF0000")
            )
        }

        // Only Int values paint the two bars, so a value of any other type leaves their colours
        // unchanged.
        colorAnimator?.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue
            if (animatedValue is Int) {
                appBarLayout.setBackgroundColor(animatedValue)
                cleanActionBar.setBackgroundColor(animatedValue)
            }
        }
        // Runs once over 5000 ms through the three colours in order and stays on the last one.
        colorAnimator?.duration = 5000
        colorAnimator?.start()

        arrayOf(scanLoading1
            , scanLoading2
            , scanLoading3
            , scanLoading4
            , scanLoading5).forEach {
            it.startAnim()
        }

        // Scanning walks the file system, so it runs off the main thread, and setAdapter moves the
        // view work back to the main thread.
        GlobalScope.launch {
            setAdapter(startScanning())
        }

        initListener()
    }

    private fun initListener() {
        clean.setOnClickListener {
            // toList takes a snapshot, so later changes to stack do not change what ScanActivity
            // receives.
            ScanActivity.garbage = stack.toList()
            startActivity(Intent(this, ScanActivity::class.java))
        }
        goBack.setOnClickListener {
            finish()
        }
        shendu.setOnClickListener {
            startActivity(Intent(this, PhoneLoseActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the animation so its listener no longer paints views after the activity is
        // destroyed.
        colorAnimator?.cancel()
    }

    private fun setAdapter(list: List<GarbageSectionData<TitleBean_Group>>) {
        val action: () -> Unit = {
            adapter = CleanAdapter().apply {
                dataList = list
                itemSelectListener = this@CleanActivity
            }
            recyclerview.adapter = adapter
            // The sections that start checked start selected, rows and total included.
            list.filter { it.groupData?.isCheck == true }.forEach { section ->
                section.itemData.forEach { it.isCheck = true }
                // onSelectHeader adds the section's beans to stack and refreshes the button, so
                // the cache, ad and residue sections start out selected and the two APK sections
                // do not.
                onSelectHeader(true, section)
            }
        }
        // This is called from the scanning coroutine, so the action is posted to the UI thread
        // unless the call is already on it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            runOnUiThread { action() }
        }
    }

    /**
     * Builds five sections, each added to result in the order shown, then fills them one after
     * another. Before each unit of work it checks isFinishing and returns an empty list to drop
     * the scan. The first three sections start checked. Their totals grow through total.fileSize
     * while files are reported.
     */
    private fun startScanning(): List<GarbageSectionData<TitleBean_Group>> {
        val result = mutableListOf<GarbageSectionData<TitleBean_Group>>()

        // Clears the shown total; the setter posts the refresh because this runs off the main
        // thread.
        garbageSize = 0

        val cache = GarbageSectionData<TitleBean_Group>().apply {
            groupData = TitleBean_Group().also {
              it.isCheck = true
              it.title = getString(R.string.cacheGarbage)
            }
            result.add(this)
        }
        val ad = GarbageSectionData<TitleBean_Group>().apply {
            groupData = TitleBean_Group().also {
                it.isCheck = true
                it.title = getString(R.string.adGarbage)

            }
            result.add(this)
        }
        val unInstall = GarbageSectionData<TitleBean_Group>().apply {
            groupData = TitleBean_Group().also {
                it.isCheck = true
                it.title = getString(R.string.unloadingResidue)
            }
            result.add(this)
        }
        val installedAPK = GarbageSectionData<TitleBean_Group>().apply {
            groupData = TitleBean_Group().also {
                it.title = getString(R.string.installedApk)
            }
            result.add(this)
        }
        val installedApp = GarbageSectionData<TitleBean_Group>().apply {
            groupData = TitleBean_Group().also {
                it.title = getString(R.string.installedApp)
            }
            result.add(this)
        }
        // If the installed package list is null, nothing is scanned and the five empty sections
        // are returned.
        getInstallAppPackageName()?.let { installApps ->
            //缓存
            for (app in installApps) {
                if (isFinishing) {
                    return emptyList()
                }
                // One bean per installed app gathers the path items that found files, and it joins
                // the cache section only if it holds at least one item.
                GarbageBean(packageName = app, appName = null).run {
                    // Finds this app's entries in applicationGarbagePath by package; an app
                    // without entries goes straight to the log folder check.
                    applicationGarbagePath.groupBy { it.packageName }[app]?.map {
                        GarbageItemBean(it.path, it.des)
                    }?.forEach {

                        // Each reported file is added to the item, and its length is added to the
                        // cache section total, unless the activity is finishing.
                        FileManager.scanDirFile2(File(it.path), onScanning = { file ->
                            if (!isFinishing) {
                                it.addFile(file)
                                cache.total.fileSize += file.length()
                            }
                        })
                        if (it.files.isNotEmpty()) {
                            this.addItem(it)
                        }
                    }

                    // A fixed path under android/data/<package>/files/MiPushLog on external
                    // storage, scanned like the other cache paths.
                    val item = GarbageItemBean(
                        Environment.getExternalStorageDirectory().absolutePath + "/android/data/$app" + "/files/MiPushLog",
                        "日志文件")
                    FileManager.scanDirFile2(File(item.path), onScanning = { file ->
                        if (!isFinishing) {
                            item.addFile(file)
                            cache.total.fileSize += file.length()
                        }
                    })
                    if (item.files.isNotEmpty()) {
                        this.addItem(item)
                    }
                    if (this.items.isNotEmpty()) {
                        cache.addItem(this)
                    }
                }

                runOnUiThread {
                    // Marks the cache indicator as selected after each app; the ?. call skips a
                    // null view.
                    if (!isFinishing) cacheItem?.isSelected = true
                }
            }

            //卸载
            val garbageUnInstall = applicationGarbagePath.toMutableList().apply {
                Log.i("卸载残留","处理前数据"+toList().size+"条")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // removeIf needs API 24, so older devices use the loop below.
                    removeIf { installApps.contains(it.packageName) }
                } else {
                    // Walks a copy so remove does not change the list being iterated; remove drops
                    // the first equal element.
                    toList().forEach {
                        if (installApps.contains(it.packageName)) {
                            remove(it)
                        }
                    }
                }
            }
            Log.i("卸载残留","共有"+garbageUnInstall.size+"条")

            for (garbageApp in garbageUnInstall) {
                if (isFinishing) {
                    return emptyList()
                }
                (unInstall.itemData.firstOrNull { it.packageName == garbageApp.packageName }
                    ?: GarbageBean(packageName = garbageApp.packageName, appName = garbageApp.appName)).run {
                    val item = GarbageItemBean(garbageApp.path, garbageApp.des)
                    FileManager.scanDirFile2(File(garbageApp.path), onScanning = { file ->
                        if (!isFinishing) {
                            item.addFile(file)
                            unInstall.total.fileSize += file.length()
                        }
                    })
                    if (item.files.isNotEmpty()) {
                        this.addItem(item)
                    }
                    // The contains check keeps a reused bean from being added to the section a
                    // second time.
                    if (this.items.isNotEmpty() && !unInstall.itemData.contains(this)) {
                        unInstall.addItem(this)
                    }
                }
                runOnUiThread {
                    if(!isFinishing)
                        unloadingItem?.isSelected = true
                }
            }

            //广告
            adGarbagePaths.groupBy { it.appName }.filter { it.value.isNotEmpty() }
            .let { group ->
                for (key in group.keys) {
                    if (isFinishing) {
                        return emptyList()
                    }
                    val value = group[key]
                    if (value != null && value.isNotEmpty()) {
                        GarbageBean(packageName = value.first().packageName
                            , appName = value.first().appName).run {
                            for (garbageApp in value) {
                                GarbageItemBean(garbageApp.path, garbageApp.des).apply {
                                    FileManager.scanDirFile2(
                                        File(garbageApp.path),
                                        onScanning = { file ->
                                            this.addFile(file)
                                            ad.total.fileSize += file.length()
                                        })
                                    if (this.files.isNotEmpty()) {
                                        this@run.addItem(this)
                                    }
                                }
                            }
                            if (this.items.isNotEmpty()) {
                                ad.addItem(this)
                            }
                        }
                    }
                    runOnUiThread {
                        if(!isFinishing)
                            adItem?.isSelected = true
                    }
                }
            }

            // Each APK entry adds its fileSize to garbageSize, and each addition refreshes the
            // display: two entries of 10 MB and 5 MB move it from 0 to 10 MB to 15 MB. Installed
            // entries go to the installed-APK section and the rest to the other section with label
            // and icon.
            FileContainer2.apkFileContainer.fileContainer.forEach {
                if (isFinishing) {
                    return emptyList()
                }
                garbageSize += it.fileSize
                if (it.isInstall) {
                    GarbageBean(packageName = it.packageName, appName = null).let { bean ->
                        GarbageItemBean(it.absolutePath, "").run {
                            this.addFile(File(it.absolutePath))
                            bean.addItem(this)
                        }
                        installedAPK.addItem(bean)
                    }
                } else {
                    GarbageBean(packageName = it.packageName, appName = it.label).apply {
                        icon = it.icon?.get()
                        GarbageItemBean(it.absolutePath, "").run {
                            this.addFile(File(it.absolutePath))
                            this@apply.addItem(this)
                        }
                        installedApp.addItem(this)
                    }
                }
            }
            runOnUiThread {
                if (!isFinishing) {
                    installedApkItem?.isSelected = true
                    installedAppItem?.isSelected = true
                }
            }
        }

        // Returns all five sections, whether or not they gained items.
        return result
    }

    /**
     * A header toggle adds or removes all of a section's beans at once; because stack is a
     * HashSet, a bean already chosen through its row is not added twice.
     */
    override fun onSelectHeader(
        isSelect: Boolean,
        treeData: SectionData<TitleBean_Group, GarbageBean>
    ) {
        if (isSelect) {
            stack.addAll(treeData.itemData)
        } else {
            stack.removeAll(treeData.itemData)
        }
        upText()
    }

    /**
     * A row toggle adds or removes a single bean and then refreshes the button total.
     */
    override fun onSelectSubItem(isSelect: Boolean, treeData: SectionData<TitleBean_Group, GarbageBean>, subItem: GarbageBean) {
        if (isSelect) {
            stack.add(subItem)
        } else {
            stack.remove(subItem)
        }
        upText()
    }

    /**
     * The body is empty, so tapping a row causes no action in this activity.
     */
    override fun onClickSubItem(treeData: SectionData<TitleBean_Group, GarbageBean>, subItem: GarbageBean) {

    }

    /**
     * Holds the chosen beans; the listener callbacks change it, upText reads it and the clean
     * button copies it.
     */
    private val stack = HashSet<GarbageBean>()

    /**
     * With nothing chosen the button shows the plain label. Otherwise it sums fileSize over the
     * chosen beans, so 3 MB and 2 MB fill cleanVar with the size string for 5 MB, and it makes the
     * button visible. Nothing here hides the button again when the set becomes empty.
     */
    private fun upText() {
        if (stack.isEmpty()) {
            clean.text = getString(R.string.clean)
        } else {
            val selectTotalSize = stack.sumOf { it.fileSize }
            clean.text = getString(R.string.cleanVar,selectTotalSize.getSizeString())
            clean.visibility = View.VISIBLE
        }
    }



}
