package com.elmemex.cleaning.utils

import android.content.Context
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elmemex.base.BaseConstant
import com.elmemex.base.util.toFileSizeText
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.file.FindFile
import java.io.File

object FileUtils {

    /**
     * Walks paths and hands each non-empty file to fileCall, until isStop says to stop.
     */
    fun scanFile(paths: Array<String>, isStop: () -> Boolean, fileCall: (File) -> Unit) {
        val findFile = FindFile(paths)
        findFile.start {
            if (isStop()) findFile.stop() else fileCall(it)
        }
    }
}

/**
 * 文件大小文字，如 1536 -> "1.54 kB"
 */
fun Long.getSizeString(): String = Formatter.formatFileSize(BaseConstant.application, this)

/**
 * The clean button of a selection: hidden while nothing is chosen (INVISIBLE keeps its space, so
 * the list does not jump), else "清理" and the chosen files' total size.
 */
fun TextView.showCleanSize(chosen: Collection<FileBean>) {
    if (chosen.isEmpty()) {
        visibility = View.INVISIBLE
    } else {
        visibility = View.VISIBLE
        text = "清理${Formatter.formatFileSize(context, chosen.sumOf { it.fileSize })}"
    }
}

/**
 * Asks "确定要删除 (total size) 吗？" of the chosen files, and runs delete on "是".
 */
fun Context.confirmDelete(chosen: Collection<FileBean>, delete: () -> Unit) {
    AlertDialog.Builder(this)
        .setMessage("确定要删除${Formatter.formatFileSize(this, chosen.sumOf { it.fileSize })}吗？")
        .setPositiveButton("是") { _, _ -> delete() }
        .setNegativeButton("否") { dialog, _ -> dialog.dismiss() }
        .show()
}

/**
 * 文件大小的数字与单位，如 1536 -> ("1.54", "kB")
 */
fun formatFileSize(size: Long): Pair<String, String> =
    size.toFileSizeText(BaseConstant.application)?.let { it[0] to it[1] } ?: (size.getSizeString() to "")

/**
 * 已安装应用的包名；读不到时为null
 */
fun getInstallAppPackageName(): List<String>? = try {
    BaseConstant.application.packageManager.getInstalledPackages(0).map { it.packageName }
} catch (e: Exception) {
    null
}

fun String.isImageFile(): Boolean = Constant.PICTURE_FORMAT.any { endsWith(it, true) }

/**
 * Adds every file under dir (at any depth) to result.
 */
fun getDirFile(dir: File, result: MutableList<File>) {
    dir.listFiles()?.forEach {
        if (it.isDirectory) getDirFile(it, result) else result.add(it)
    }
}
