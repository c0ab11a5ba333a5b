/*
 * Declares a tabbed WeChat screen with six tabs. Four are PathPhotoFragment2 instances over path
 * arrays taken from Constant, and two are PathFileFragment2 instances. Each fragment is paired
 * with its caption through FragmentItem.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.ui.fragment.PathFileFragment2
import com.elmemex.cleaning.ui.fragment.PathPhotoFragment2
import com.elmemex.cleaning.utils.Constant

/**
 * 微信聊天
 */
class WeChatActivity : BaseTabActivity() {
    override val label = "微信文件"

    /**
     * A new fragment list is built on each call. WE_FILE is wrapped in arrayOf because it is a
     * single path, while the other constants are passed as arrays directly.
     */
    override fun getFragmentItem(): List<FragmentItem> {
        return listOf(
            FragmentItem(
                PathPhotoFragment2.getInstance(Constant.WE_CHAT_PIC), "聊天图片"
            ),
            FragmentItem(
                PathPhotoFragment2.getInstance(Constant.WE_FRIEND), "朋友圈缓存"
            ),
            FragmentItem(
                PathPhotoFragment2.getInstance(Constant.WE_ENOJI), "聊天中的表情"
            ),
            FragmentItem(
                PathPhotoFragment2.getInstance(Constant.WE_VIDEO), "聊天中的视频"
            ),
            FragmentItem(
                PathFileFragment2.getInstance(arrayOf(Constant.WE_FILE)), "微信文件"
            ),
            FragmentItem(
                PathFileFragment2.getInstance(Constant.WE_YUYIN), "语音"
            )
        )
    }
}
