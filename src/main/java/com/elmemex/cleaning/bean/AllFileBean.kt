package com.elmemex.cleaning.bean

import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.Constant
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A file row of item_file: icon by type, name and modification date (fileSize, in bytes, is
 * shown as a size text).
 */
class AllFileBean(file: File) : FileBean(file) {

    val fileIcon: Int = when (file.extension.lowercase()) {
        "doc", "docx" -> R.drawable.icon_file_doc
        "xls", "xlsx" -> R.drawable.icon_file_xls
        "ppt", "pptx" -> R.drawable.icon_file_ppt
        "pdf" -> R.drawable.icon_file_pdf
        "txt" -> R.drawable.icon_file_txt
        else -> if (Constant.MUSIC_FORMAT.any { file.name.endsWith(it, true) }) {
            R.drawable.icon_file_music
        } else {
            R.drawable.icon_file_other
        }
    }

    val fileName: String = file.name

    val fileDate: String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(fileLastModified))
}
