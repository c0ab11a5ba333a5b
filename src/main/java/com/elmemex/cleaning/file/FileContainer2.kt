/*
 * Holds one shared container per file category for the whole app. The five document containers are
 * separate sets but all feed the single DocFileContainer.docFileLength total.
 */
package com.elmemex.cleaning.file

import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.FileBean

object FileContainer2 {
    val musicFileContainer = ConcurrentFileContainer<AllFileBean>()
    val bigFileContainer = ConcurrentFileContainer<FileBean>()
    val apkFileContainer = ApkFileContainer()
    val cachePhotoFileContainer = ImageFileContainer()

    //DOC类型的文件
    val docData = DocFileContainer()
    val pdfData = DocFileContainer()
    val pptData = DocFileContainer()
    val xlsData = DocFileContainer()
    val txtData = DocFileContainer()
}
