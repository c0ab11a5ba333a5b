/*
 * Opens a file in another app through an ACTION_VIEW intent. The file's URI comes from the
 * FileProvider authority, and its MIME type is looked up from the lower-cased extension.
 */
package com.elmemex.cleaning.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.elmemex.base.BaseConstant
import java.io.File

/**
 * 用其他应用打开文件（ACTION_VIEW，经 FileProvider 授予读权限）
 */
fun toAppOpenFile(fragment: Fragment, file: File) {
    // A fragment that is not attached to a context opens nothing.
    val context = fragment.context ?: return
    val uri = FileProvider.getUriForFile(context, BaseConstant.authority, file)
    // An unknown suffix leaves the type open so any viewer may offer itself.
    val type = MimeTypeMap.getSingleton()
        .getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, type)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        fragment.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show()
    }
}
