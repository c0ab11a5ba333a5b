/*
 * Tracks scanned APK entries and splits their byte size into installed and not-installed sums.
 * Each add or remove hook first lets the base container update its own total, then adds or
 * subtracts the file's size on one of two companion counters, whose setters publish the new value
 * through LiveData.
 */
package com.elmemex.cleaning.file

import androidx.lifecycle.MutableLiveData
import com.elmemex.cleaning.bean.AppBean

class ApkFileContainer : ConcurrentFileContainer<AppBean>() {

    /**
     * These counters live in the companion, so every ApkFileContainer instance adds into the same
     * two sums. postValue hands the value to the main thread, where only the latest of several
     * quick posts is seen.
     */
    companion object {
        private var installLength: Long = 0L
            set(value) {
                field = value
                installApkSize.postValue(value)
            }

        private var unInstallLength: Long = 0L
            set(value) {
                field = value
                unInstallApkSize.postValue(value)
            }

        val installApkSize = MutableLiveData(0L)
        val unInstallApkSize = MutableLiveData(0L)
    }

    override fun onAddAllFile(files: Collection<AppBean>) {
        super.onAddAllFile(files)
        for (file in files) {
            // isInstall picks the counter: adding an installed 100-byte file and a not-installed
            // 40-byte one raises installLength by 100 and unInstallLength by 40.
            if (file.isInstall) {
                installLength += file.fileSize
            } else {
                unInstallLength += file.fileSize
            }
        }
    }

    override fun onClearAllFile() {
        super.onClearAllFile()
        installLength = 0L
        unInstallLength = 0L
    }

    override fun onAddFile(file: AppBean) {
        super.onAddFile(file)
        if (file.isInstall) {
            installLength += file.fileSize
        } else {
            unInstallLength += file.fileSize
        }
    }

    override fun onRemoveAllFile(files: Collection<AppBean>) {
        super.onRemoveAllFile(files)
        for (file in files) {
            if (file.isInstall) {
                installLength -= file.fileSize
            } else {
                unInstallLength -= file.fileSize
            }
        }
    }

    override fun onRemoveFile(file: AppBean) {
        super.onRemoveFile(file)
        if (file.isInstall) {
            installLength -= file.fileSize
        } else {
            unInstallLength -= file.fileSize
        }
    }
}
