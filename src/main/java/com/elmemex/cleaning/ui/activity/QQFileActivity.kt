/*
 * Builds a three-tab screen for pictures, videos and other files. Each PathPhotoFragment or
 * PathFileFragment, built with a one-element path array, is paired with its tab title.
 */
package com.elmemex.cleaning.ui.activity

import androidx.fragment.app.Fragment
import com.elmemex.cleaning.ui.fragment.PathFileFragment
import com.elmemex.cleaning.ui.fragment.PathPhotoFragment
import com.elmemex.cleaning.utils.Constant

class QQFileActivity : AbsTabActivity() {

    /**
     * A fixed title string for the tab screen.
     */
    override val titleText: String
        get() = "QQ文件"

    override fun getTabFragment(): List<Pair<Fragment, String>> {
        return listOf(
            Pair(PathPhotoFragment.getInstance(arrayOf(Constant.QQ_PHOTO)), "图片"),
            Pair(PathPhotoFragment.getInstance(arrayOf(Constant.QQ_VIDEO)), "视频"),
            Pair(
                PathFileFragment.getInstance(
                    arrayOf(Constant.QQ_T_FILE)
                ), "文件"
            )
        )
    }

}
