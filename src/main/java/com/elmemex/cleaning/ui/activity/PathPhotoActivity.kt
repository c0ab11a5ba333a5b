/*
 * Shows the photo and video files found under directory paths passed in its launch intent. The two
 * getInstance builders pack the paths, a title and a video-only flag into extras. getPath hands
 * those paths to the base class, and onNextFile decides for each file whether it becomes an
 * ImageBean. The title is applied once in onCreate.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.utils.Constant
import java.io.File

class PathPhotoActivity : AbsPhotoActivity<ImageBean>() {

    /**
     * Read once, on first use. A missing intent or extra counts as false, so both videos and
     * pictures are accepted.
     */
    private val isVideo by lazy {
        intent?.getBooleanExtra(ONLY_VIDEO, false) ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.getStringExtra(TITLE_KEY)?.let {
            findViewById<TextView>(R.id.titleText).text = it
        }

        // This runs after the string title, so a resource id wins if both are present. -1 is the
        // default and means no resource was passed.
        val titleRes = intent?.getIntExtra(TITLE_KEY_RES, -1)
        if (titleRes != null && titleRes != -1) {
            findViewById<TextView>(R.id.titleText).setText(titleRes)
        }
    }

    /**
     * Returns null when there is no intent or no path extra.
     */
    override fun getPath(): List<String>? = intent?.getStringArrayExtra(PATH_KEY)?.toList()

    override fun onComplete() {
    }

    /**
     * Extensions are matched case-insensitively against the end of the name, so clip.MP4 matches
     * an mp4 entry. A file that matches no allowed format returns null.
     */
    override fun onNextFile(file: File): ImageBean? {
        if (isVideo) {
            if (Constant.VIDEO_FORMAT.any {
                    file.name.endsWith(it, ignoreCase = true)
                }
            ) {
                return ImageBean(file)
            }
        } else {
            if (Constant.VIDEO_FORMAT.any {
                    file.name.endsWith(it, ignoreCase = true)
                } ||
                Constant.PICTURE_FORMAT.any {
                    file.name.endsWith(it, ignoreCase = true)
                }
            ) {
                return ImageBean(file)
            }
        }
        return null
    }

    companion object {
        private const val PATH_KEY = "pathk"
        private const val TITLE_KEY = "title_k"
        private const val TITLE_KEY_RES = "title_k_R"
        private const val ONLY_VIDEO = "only_v"

        /**
         * The two overloads differ only in storing the title as text or as a string resource id.
         * Each sets just one of the two title extras.
         */
        fun getInstance(
            context: Context,
            path: Array<String>,
            title: String,
            onlyVideo: Boolean = false
        ): Intent {
            return Intent(context, PathPhotoActivity::class.java).apply {
                putExtra(PATH_KEY, path)
                putExtra(TITLE_KEY, title)
                putExtra(ONLY_VIDEO, onlyVideo)
            }
        }

        fun getInstance(
            context: Context,
            path: Array<String>,
            title: Int,
            onlyVideo: Boolean = false
        ): Intent {
            return Intent(context, PathPhotoActivity::class.java).apply {
                putExtra(PATH_KEY, path)
                putExtra(TITLE_KEY_RES, title)
                putExtra(ONLY_VIDEO, onlyVideo)
            }
        }
    }
}
