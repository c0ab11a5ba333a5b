/*
 * Feeds AbsPhotoFragment the directories stored in its arguments and wraps each file it reports as
 * an ImageBean; finishing needs no extra step.
 */
package com.elmemex.cleaning.ui.fragment

import android.os.Bundle
import com.elmemex.cleaning.bean.ImageBean
import java.io.File

/**
 * 按参数中给出的目录扫描图片
 */
class PathPhotoFragment : AbsPhotoFragment<ImageBean>() {

    override fun onNextFile(file: File): ImageBean {
        return ImageBean(file)
    }

    override fun getPath(): List<String>? {
        // Yields null if the fragment was made without getInstance and so has no arguments.
        return arguments?.getStringArray(PATH_KEY)?.toList()
    }

    override fun onComplete() {}

    companion object {
        private const val PATH_KEY = "path_key"
        fun getInstance(path: Array<String>): PathPhotoFragment {
            val fragment = PathPhotoFragment()
            val bundle = Bundle()
            bundle.putStringArray(PATH_KEY, path)
            fragment.arguments = bundle
            return fragment
        }
    }
}
