package com.elmemex.cleaning.file

import com.elmemex.cleaning.bean.FileBean

/**
 * Listener of FileManager's storage walk, called on the main thread.
 */
interface NextFileCallback {

    /**
     * One file found, of the given type.
     */
    fun onNextFile(type: FileType, fileBean: FileBean)

    /**
     * At the end of the walk: every file found of the given type.
     */
    fun onNextFiles(type: FileType, fileBeans: List<FileBean>) {
    }

    fun onComplete()
}
