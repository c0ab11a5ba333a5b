/*
 * Builds a WeChat file screen on AbsTabActivity from seven fragment and caption pairs. The
 * photo-style tabs use PathPhotoFragment and the file-style tabs use PathFileFragment, and the
 * last tab points at a fixed WeiXin pictures path. The titleText getter returns the same fixed
 * string on every access.
 */
package com.elmemex.cleaning.ui.activity

import androidx.fragment.app.Fragment
import com.elmemex.cleaning.ui.fragment.PathFileFragment
import com.elmemex.cleaning.ui.fragment.PathPhotoFragment
import com.elmemex.cleaning.utils.Constant

/**
 * 微信文件
 */
class WeChatFileActivity : AbsTabActivity() {

    override fun getTabFragment(): List<Pair<Fragment, String>> {
        return listOf(
            Pair(PathPhotoFragment.getInstance(Constant.WE_CHAT_PIC), "聊天图片"),
            Pair(PathPhotoFragment.getInstance(Constant.WE_FRIEND), "朋友圈"),
            Pair(PathPhotoFragment.getInstance(Constant.WE_ENOJI), "表情"),
            Pair(PathPhotoFragment.getInstance(Constant.WE_VIDEO), "视频"),
            Pair(PathFileFragment.getInstance(arrayOf(Constant.WE_FILE)), "文件"),
            Pair(PathFileFragment.getInstance(Constant.WE_YUYIN), "语音"),
            Pair(
                PathPhotoFragment.getInstance(arrayOf("/storage/emulated/0/Pictures/WeiXin")),
                "保存的图片或视频"
            )
        )
    }

    override val titleText: String get() {
        return "微信文件"
    }
}
