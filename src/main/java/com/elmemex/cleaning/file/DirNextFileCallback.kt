package com.elmemex.cleaning.file

/**
 * Told of each item as FileManager.scanDirFile finds it.
 */
interface DirNextFileCallback<T> {
    fun onNextFile(item: T)
}
