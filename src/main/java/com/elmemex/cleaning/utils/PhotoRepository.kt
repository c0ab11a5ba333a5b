package com.elmemex.cleaning.utils

import android.content.Context
import android.os.Environment
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.file.FindFile
import java.io.File

/**
 * The photos of the phone's gallery: pictures under the camera folder and Pictures on external
 * storage. Hidden folders (".thumbnails" and the like) hold caches, not photos, and are left out.
 */
object PhotoRepository {

    fun getPhoto(context: Context): List<ImageBean> {
        val pictures = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES)
        val result = arrayListOf<ImageBean>()
        FindFile(arrayOf(Constant.CAMERA, pictures.absolutePath)).apply {
            format = Constant.PICTURE_FORMAT
            otherFilter.add { file ->
                generateSequence(file.parentFile) { it.parentFile }.none { it.name.startsWith(".") }
            }
        }.start {
            result.add(ImageBean(it))
        }
        // Newest first, as a gallery shows them.
        return result.sortedByDescending { it.fileLastModified }
    }
}
