package com.elmemex.cleaning.bean

import java.io.File

/**
 * One garbage folder (or file) of an app: the files found under path and their total size.
 */
class GarbageItemBean(val path: String, val des: String) {

    val files = ArrayList<File>()

    var fileSize = 0L

    fun addFile(file: File) {
        files.add(file)
        fileSize += file.length()
    }
}
