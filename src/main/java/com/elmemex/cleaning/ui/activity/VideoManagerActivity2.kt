/*
 * Declares a tabbed video screen with three PathPhotoFragment2 tabs, each over one directory: the
 * camera path, the QQ video path and a fixed WeiXin pictures path.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.ui.fragment.PathPhotoFragment2
import com.elmemex.cleaning.utils.Constant

class VideoManagerActivity2 : BaseTabActivity() {
    override val label = "视频管理"

    override fun getFragmentItem(): List<FragmentItem> {
        return listOf(
            FragmentItem(
                PathPhotoFragment2.getInstance(arrayOf(Constant.CAMERA)), "我的视频"
            ),
            FragmentItem(
                PathPhotoFragment2.getInstance(arrayOf(Constant.QQ_VIDEO)), "QQ保存的视频"
            ),
            FragmentItem(
                PathPhotoFragment2.getInstance(arrayOf("/storage/emulated/0/Pictures/WeiXin")), "微信保存的视频"
            )
        )
    }
}
