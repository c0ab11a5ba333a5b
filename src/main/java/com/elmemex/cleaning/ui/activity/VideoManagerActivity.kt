/*
 * Fills a video-management screen with four entries (camera, downloads, QQ and a fixed WeiXin
 * pictures folder). initView gives each entry's icon the first video file found under that entry's
 * directories. initListener makes each entry's row open PathPhotoActivity on the same directories,
 * with a title resource and true. The downloads entry takes the first element of every
 * Constant.otherPicture pair, for both its thumbnail and its listing. Each scan runs inside the
 * initView call, before that icon is set.
 */
package com.elmemex.cleaning.ui.activity

import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.utils.Constant
import java.io.File

class VideoManagerActivity : BaseActivity2() {

    override fun getLayoutId(): Int {
        return R.layout.act_video_manage_clean
    }

    override fun initView() {
        setContentText(R.string.VideoManagement)
        // 加载缩略图
        loadImageView(
            listOf(File(Constant.CAMERA)),
            findViewById(R.id.cameraVideoIcon),
            Constant.VIDEO_FORMAT.toList()
        )
        loadImageView(
            Constant.otherPicture.map { File(it.first) },
            findViewById(R.id.downVideoIcon),
            Constant.VIDEO_FORMAT.toList()
        )

        loadImageView(
            listOf(File(Constant.QQ_VIDEO)),
            findViewById(R.id.qqVideoIcon),
            Constant.VIDEO_FORMAT.toList()
        )

        // The same literal path is used again in the wechatVideo click handler, so the thumbnail
        // and the list it opens stay in step only while both literals match.
        loadImageView(
            listOf(File("/storage/emulated/0/Pictures/WeiXin")),
            findViewById(R.id.wechatVideoIcon),
            Constant.VIDEO_FORMAT.toList()
        )
    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.cameraVideo).setOnClickListener {
            startActivity(
                PathPhotoActivity.getInstance(
                    this,
                    arrayOf(Constant.CAMERA),
                    R.string.myVideo,
                    true
                )
            )
        }
        findViewById<RelativeLayout>(R.id.qqVideo).setOnClickListener {
            startActivity(
                PathPhotoActivity.getInstance(
                    this,
                    arrayOf(Constant.QQ_VIDEO),
                    R.string.QQSavedVideo,
                    true
                )
            )
        }
        findViewById<RelativeLayout>(R.id.wechatVideo).setOnClickListener {
            startActivity(
                PathPhotoActivity.getInstance(
                    this,
                    arrayOf("/storage/emulated/0/Pictures/WeiXin"),
                    R.string.WeChatSavedVideo,
                    true
                )
            )
        }
        findViewById<RelativeLayout>(R.id.downVideo).setOnClickListener {
            // The path array is rebuilt on each click from the current Constant.otherPicture
            // contents.
            val list = Constant.otherPicture.map { it.first }.toTypedArray()
            startActivity(
                PathPhotoActivity.getInstance(
                    this,
                    list,
                    R.string.downVideo,
                    true
                )
            )
        }
    }

    /**
     * Asks FileManager.scanDirFile for at most one file whose name ends with one of listFormat,
     * accepting every directory, and loads that file into imageView with Glide. endsWith is
     * case-sensitive, so a suffix must match the file name's case exactly. When nothing matches,
     * firstOrNull gives null and the ImageView keeps whatever it already showed.
     */
    private fun loadImageView(
        listFile: List<File>,
        imageView: ImageView,
        listFormat: List<String>
    ) {
        FileManager.scanDirFile(listFile, { true }, { file ->
            listFormat.any {
                file.name.endsWith(it)
            }
        }, maxCount = 1).firstOrNull()?.let {
            Glide.with(this).load(it).into(imageView)
        }
    }
}
