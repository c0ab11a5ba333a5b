/*
 * Keeps a byte total of document entries on top of the base container's own total. Every add and
 * remove hook also changes docLength, which lives in the companion, so all DocFileContainer
 * instances add into the one docFileLength value.
 */
package com.elmemex.cleaning.file

import androidx.lifecycle.MutableLiveData
import com.elmemex.cleaning.bean.AllFileBean

class DocFileContainer : ConcurrentFileContainer<AllFileBean>() {

    companion object {
        private var docLength: Long = 0L
            set(value) {
                field = value
                docFileLength.postValue(value)
            }

        val docFileLength = MutableLiveData<Long>()
    }

    override fun onAddAllFile(files: Collection<AllFileBean>) {
        super.onAddAllFile(files)
        docLength += files.map { it.fileSize }.sum()
    }

    override fun onAddFile(file: AllFileBean) {
        super.onAddFile(file)
        docLength += file.fileSize
    }

    override fun onRemoveAllFile(files: Collection<AllFileBean>) {
        super.onRemoveAllFile(files)
        docLength -= files.map { it.fileSize }.sum()
    }

    override fun onRemoveFile(file: AllFileBean) {
        super.onRemoveFile(file)
        docLength -= file.fileSize
    }

}
