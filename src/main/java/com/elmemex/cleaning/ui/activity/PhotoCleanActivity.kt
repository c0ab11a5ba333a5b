/*
 * Shows three photo-cleanup categories: cached photos held in
 * FileContainer2.cachePhotoFileContainer, groups of similar photos, and screenshots. onCreate
 * binds the cached-photo count, size and previews through LiveData observers. It then starts one
 * background coroutine that scans screenshots first and runs the similar-photo search second, and
 * each posts its results to the views with runOnUiThread. The companion keeps the similar-photo
 * results for the whole process, so a later instance reuses them instead of scanning again. The
 * clean button deletes the cached files on a separate thread, but only after the user confirms.
 */
package com.elmemex.cleaning.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.elmemex.base.baseclass.SectionData
import com.elmemex.base.util.toast
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.PhotoGroup
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.DirNextFileCallback
import com.elmemex.cleaning.file.FileContainer2
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.PhotoRepository
import com.elmemex.cleaning.utils.SimilarPhoto
import com.elmemex.cleaning.utils.getSizeString
import com.gyf.immersionbar.ImmersionBar
import java.io.File
import kotlinx.android.synthetic.main.act_photoclean_clean.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PhotoCleanActivity : AppCompatActivity() {

    companion object {

        /**
         * Set only after the first scan's callback has returned, and kept across instances because
         * it lives in the companion, so the similar-photo entry stays locked while that first
         * callback runs.
         */
        private var findSimilarPhotoEnd = false

        /**
         * Null until the first search finishes, and any non-null value sends later calls down the
         * cached path.
         */
        var photoGroups: List<PhotoGroup>? = null
            private set
        /**
         * Each group with a non-null photo list appends exactly one section here.
         */
        val similarPhotoData = ArrayList<SectionData<TitleBean_Group, ImageBean>>()

        /**
         * The lock is on the companion object, so a second caller waits for a running scan and
         * then takes the cached branch. The callback also runs while the lock is held.
         */
        @Synchronized
        fun initSimilarPhoto(context: Context, call: (List<PhotoGroup>) -> Unit) {
            // After the first scan, groups are rebuilt from the sections in similarPhotoData, one
            // group per section, rather than from photoGroups.
            photoGroups?.let {
                call(similarPhotoData.map {
                    PhotoGroup().apply {
                        photos = it.itemData
                    }
                })
            } ?: let {
                // The search runs on the caller's thread, which here is the background coroutine
                // and never the UI thread.
                val result = SimilarPhoto.find(context, PhotoRepository.getPhoto(context))
                photoGroups = result
                initSimilarPhotoData(result)
                call(result)
                findSimilarPhotoEnd = true
            }
        }

        // One section per group, titled with the month range of its photos
        @Synchronized
        private fun initSimilarPhotoData(photos: List<PhotoGroup>) {
            photos.forEach { photoGroup ->
                photoGroup.photos?.let { list ->
                    val s = SectionData<TitleBean_Group, ImageBean>()
                    // The key orders months across years: year 2023 month 11 gives 24287, and year
                    // 2024 month 0 gives 24288, which sorts after it. Months are zero-based, so
                    // titles add 1.
                    val min = list.minByOrNull { it.year * 12 + it.month }
                    min?.let { min ->
                        val max = list.maxByOrNull { it.year * 12 + it.month }
                        max?.let { max ->
                            val title = if (min == max) {
                                "${min.year}年${min.month + 1}月"
                            } else {
                                "${min.year}年${min.month + 1}月--${max.year}年${max.month + 1}月"
                            }
                            s.groupData = TitleBean_Group().apply {
                                this.title = title
                            }
                            s.addAllItem(list)
                            // The id is the earliest month's key. For example, March 2024 (month
                            // 2) gives 24290.
                            s.id = min.year * 12 + min.month
                        }
                    }
                    // An empty photo list still adds a section, with no title, no items and the
                    // default id.
                    similarPhotoData.add(s)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_photoclean_clean)
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.transparent)
                .init()
        initClick()

        // Observers are tied to this activity's lifecycle, so updates stop once it is destroyed.
        FileContainer2.cachePhotoFileContainer.countLiveData.observe(this, Observer { i ->
            textCount.text = i.toString()
            // Four previews are shown, so the badge counts the rest. For example, 7 photos gives
            // "+3", and four or fewer clear it.
            morePhotoCount.text = if (i > 4) "+${i - 4}" else ""
        })
        FileContainer2.cachePhotoFileContainer.totalFileLength.observe(this, Observer {
            pictureSize.text = "共占用${Formatter.formatFileSize(this, it)}"
        })

        // Only indices 0 to 3 are bound. A shorter list leaves the remaining preview views
        // unchanged.
        FileContainer2.cachePhotoFileContainer.getPreviewImage().observe(this, Observer { list ->
            list.forEachIndexed { index, imageBean ->
                when (index) {
                    0 -> Glide.with(this).load(imageBean.absolutePath).into(photoImage1)
                    1 -> Glide.with(this).load(imageBean.absolutePath).into(photoImage2)
                    2 -> Glide.with(this).load(imageBean.absolutePath).into(photoImage3)
                    3 -> Glide.with(this).load(imageBean.absolutePath).into(photoImage4)
                }
            }
        })
        photoContent.setOnClickListener {
            val intent = Intent(this, CachePhotoActivity::class.java)
            startActivity(intent)
        }

        // The work runs off the main thread and is not cancelled with the activity, so the UI
        // callbacks below check isDestroyed. The screenshot scan always completes before the
        // similar-photo search begins.
        GlobalScope.launch {
            initScreenshot()
            showSimilarPhoto()
        }

    }

    private fun initClick() {
        back.setOnClickListener {
            finish()
        }

        clean.setOnClickListener {
            // With nothing cached, a toast is shown and no dialog opens.
            if (FileContainer2.cachePhotoFileContainer.fileContainer.isEmpty()) {
                Toast.makeText(this, R.string.noPicClean, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The thread is built here but started only from the confirm button. It deletes the
            // files first, then clears the container, then hides the garbage view.
            val thread = Thread {
                FileContainer2.cachePhotoFileContainer.fileContainer.forEach { imageBean ->
                    val file = File(imageBean.absolutePath)
                    if (file.exists()) {
                        file.delete() // 删除文件
                    }
                }
                FileContainer2.cachePhotoFileContainer.clearAllFile()
                runOnUiThread { garbagePic.visibility = View.GONE }
            }
            AlertDialog.Builder(this).setTitle(R.string.tips)
                    .setMessage(String.format(resources.getString(R.string.askDelete), FileContainer2.cachePhotoFileContainer.fileCount))
                    .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
                    .setPositiveButton(R.string.yes) { dialog: DialogInterface?, which: Int ->
                        try {
                            // The count is read before the thread starts clearing the container.
                            val intent = Intent(this, CompleteActivity::class.java).apply {
                                putExtra("image_count_k", FileContainer2.cachePhotoFileContainer.fileCount)
                            }
                            // The deletion thread starts and this activity finishes at once, so
                            // the later visibility change lands on an activity that is already
                            // finishing.
                            thread.start()
                            startActivity(intent)
                            finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    .show()
        }

        similarPhotoItem.setOnClickListener {
            // This stays blocked until initSimilarPhoto has finished its first full search and
            // callback.
            if (!findSimilarPhotoEnd){
                toast(this, "正在扫描中...")
                return@setOnClickListener
            }
            startActivity(Intent(this, SimilarPhotoActivity::class.java))
        }
        screenshotPhotoItem.setOnClickListener {
            // getInstance returns the Intent for the screenshot directory, with the screenshot
            // title passed as a string resource.
            startActivity(PathPhotoActivity.getInstance(this, arrayOf(Constant.SCREENSHOTS_PHOTO), R.string.screenshot))
        }
    }

    private fun showSimilarPhoto() {
        initSimilarPhoto(this) { photos ->
            runOnUiThread {
                // All groups are flattened into one list, so the shown size is the sum of fileSize
                // over every similar photo.
                val groupItems = photos.mapNotNull { it.photos }.flatten()
                similarPhotoItemSize.text = groupItems.map { it.fileSize }.sum().getSizeString()
                val data = groupItems
                        .take(4)
                repeat(data.size) {
                    val imageView = when (it) {
                        0 -> similarPhotoItemImage1
                        1 -> similarPhotoItemImage2
                        2 -> similarPhotoItemImage3
                        3 -> similarPhotoItemImage4
                        else -> null
                    }
                    try {
                        // The callback can arrive after the activity is destroyed, and Glide would
                        // reject that context.
                        if (imageView != null && !isDestroyed) {
                            Glide.with(this).load(data[it].absolutePath).into(imageView)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun initScreenshot() {
        // This counts delivered files so that each of the first four fills one preview. A fifth or
        // later file matches no branch and loads nothing.
        var i = 0
        // The two lambdas return the file itself and keep only paths ending in one of
        // Constant.PICTURE_FORMAT.
        val list = FileManager.scanDirFile(
                File(Constant.SCREENSHOTS_PHOTO),
                { this },
                {
                    Constant.PICTURE_FORMAT.any { this.absolutePath.endsWith(it) }
                },
                object : DirNextFileCallback<File> {
                    override fun onNextFile(item: File) {
                        runOnUiThread {
                            // Glide rejects a destroyed activity, so a screen already left loads
                            // nothing.
                            if (isDestroyed) return@runOnUiThread
                            when (i++) {
                                0 -> Glide.with(this@PhotoCleanActivity).load(item).into(screenshotPhotoItemImage1)
                                1 -> Glide.with(this@PhotoCleanActivity).load(item).into(screenshotPhotoItemImage2)
                                2 -> Glide.with(this@PhotoCleanActivity).load(item).into(screenshotPhotoItemImage3)
                                3 -> Glide.with(this@PhotoCleanActivity).load(item).into(screenshotPhotoItemImage4)
                            }
                        }
                    }
                }
        )
        // This runs after scanDirFile returns, so the size covers every matched file, not just the
        // four previewed ones.
        runOnUiThread {
            screenshotPhotoItemSize.text = list.map { it.length() }.sum().getSizeString()
        }
    }

}
