/*
 * Collects image files and publishes the first ones added as a preview list of at most four.
 */
package com.elmemex.cleaning.file

import androidx.lifecycle.MutableLiveData
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.utils.isImageFile

class ImageFileContainer : ConcurrentFileContainer<FileBean>() {

    private val previewImage = MutableLiveData<List<ImageBean>>()

    override fun addFile(bean: FileBean) {
        // Every bean is cast to ImageBean, so any other FileBean type throws.
        addFile(bean as ImageBean)
    }

    fun getPreviewImage(): MutableLiveData<List<ImageBean>> = previewImage

    fun addFile(file: ImageBean) {
        if (!file.absolutePath.isImageFile()) {
            return
        }
        super.addFile(file)
        // The preview is only posted while the container holds four or fewer.
        if (fileContainer.size <= 4) {
            previewImage.postValue(fileContainer.take(4).filterIsInstance<ImageBean>())
        }
    }
}
