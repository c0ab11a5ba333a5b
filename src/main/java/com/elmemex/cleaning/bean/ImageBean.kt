package com.elmemex.cleaning.bean

import java.io.File
import java.util.Calendar

/**
 * A picture or video file, with the year and month (0-based, as Calendar) it was last modified.
 */
class ImageBean(file: File) : FileBean(file) {

    val year: Int

    val month: Int

    init {
        val calendar = Calendar.getInstance().apply { timeInMillis = fileLastModified }
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
    }
}
