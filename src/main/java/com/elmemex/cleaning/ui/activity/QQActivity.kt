/*
 * Builds a three-tab screen whose tabs list pictures, videos and other files. Each tab is a
 * fragment built from a single directory constant.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.ui.fragment.PathFileFragment2
import com.elmemex.cleaning.ui.fragment.PathPhotoFragment2
import com.elmemex.cleaning.utils.Constant

class QQActivity : BaseTabActivity() {
    /**
     * A fixed label string handed to the tab base class.
     */
    override val label: String
        get() = "QQ文件"

    /**
     * The list order is the tab order: pictures, then videos, then files. Each fragment gets a
     * one-element path array.
     */
    override fun getFragmentItem(): List<BaseTabActivity.FragmentItem> {
        return listOf(
            BaseTabActivity.FragmentItem(
                PathPhotoFragment2.getInstance(
                    arrayOf(
                        Constant.QQ_PHOTO
                    )
                ),
                "图片"
            ),
            BaseTabActivity.FragmentItem(
                PathPhotoFragment2.getInstance(
                    arrayOf(
                        Constant.QQ_VIDEO
                    )
                ),
                "视频"
            ),
            BaseTabActivity.FragmentItem(
                PathFileFragment2.getInstance(
                    arrayOf(
                        Constant.QQ_T_FILE
                    )
                ),
                "文件"
            )
        )
    }
}
