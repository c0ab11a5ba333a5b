package com.elmemex.cleaning.bean

import java.io.File

/**
 * One file on storage. Size and time are read once, when the bean is made, so a container removes
 * exactly the size it added. Two beans of the same path are equal, so a set holds a file once.
 */
open class FileBean(file: File) {

    val absolutePath: String = file.absolutePath

    /**
     * 文件大小（字节）
     */
    val fileSize: Long = file.length()

    /**
     * 最后修改时间（毫秒）
     */
    val fileLastModified: Long = file.lastModified()

    var isCheck = false

    override fun equals(other: Any?): Boolean = other is FileBean && other.absolutePath == absolutePath

    override fun hashCode(): Int = absolutePath.hashCode()
}
