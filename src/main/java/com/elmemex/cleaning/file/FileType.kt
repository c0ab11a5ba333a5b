package com.elmemex.cleaning.file

/**
 * The kinds of file FileManager sorts storage into; each has its container in FileContainer2.
 */
enum class FileType {
    apk, image, bigFile, music, doc, pdf, ppt, xls, txt
}
