/*
 * Lists five categories that the background scan fills: large files, install packages, music,
 * documents and cached pictures. Each row shows a total size that updates live. The totals are
 * LiveData held by FileContainer2 and DocFileContainer, observed with this activity as the
 * lifecycle owner, so the observers end with the screen. Tapping a row opens the matching cleaning
 * screen.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.text.format.Formatter
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.DocFileContainer
import com.elmemex.cleaning.file.FileContainer2
import kotlinx.android.synthetic.main.act_phone_lose_clean.*

class PhoneLoseActivity : BaseActivity2() {

    override fun getLayoutId() = R.layout.act_phone_lose_clean

    override fun initView() {
        setContentText(R.string.phoneLoseTitle)
        // Each total follows the background scan as it finds files.
        showSize(bigFileItem, "大文件", FileContainer2.bigFileContainer.totalFileLength)
        showSize(apkItem, "安装包", FileContainer2.apkFileContainer.totalFileLength)
        showSize(musicItem, "音乐", FileContainer2.musicFileContainer.totalFileLength)
        showSize(docItem, "文档", DocFileContainer.docFileLength)
        showSize(photoItem, "缓存图片", FileContainer2.cachePhotoFileContainer.totalFileLength)
    }

    override fun initListener() {
        // Only four rows get a listener; the music row opens nothing.
        bigFileItem.setOnClickListener { startActivity(Intent(this, BigFileActivity::class.java)) }
        apkItem.setOnClickListener { startActivity(Intent(this, ApkActivity::class.java)) }
        docItem.setOnClickListener { startActivity(Intent(this, DocActivity::class.java)) }
        photoItem.setOnClickListener { startActivity(Intent(this, PhotoCleanActivity::class.java)) }
    }

    // A zero size is written first so the row is never blank before the LiveData delivers a value.
    // Each later value replaces it; for example, 1536 bytes shows as about 1.5 kB.
    private fun showSize(view: TextView, title: String, size: LiveData<Long>) {
        // docFileLength stays null until the first document is found.
        view.text = "$title  ${Formatter.formatFileSize(this, 0L)}"
        size.observe(this) {
            view.text = "$title  ${Formatter.formatFileSize(this, it ?: 0L)}"
        }
    }
}
