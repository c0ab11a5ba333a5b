/*
 * Sorts the non-empty files of external storage into the per-type containers of FileContainer2 on
 * a background thread, and also offers directory walks for other screens. start runs scan under
 * the object's lock, so two walks never overlap. scan first empties every container. It then
 * passes each file FindFile reports to the add lambda, which puts the bean in its container,
 * records it in a local per-type map and posts a per-file callback to the main thread. When the
 * walk ends, one final post gives each listener the full per-type lists and then onComplete.
 */
package com.elmemex.cleaning.file

import android.os.Environment
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.AppBean
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.getInstallAppPackageName
import com.elmemex.cleaning.utils.isImageFile
import java.io.File
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

object FileManager {

    /**
     * 大文件：超过10MB
     */
    private const val BIG_FILE_SIZE = 10L * 1024 * 1024

    /**
     * Copy-on-write, so listeners can be added or removed while posted callbacks are iterating the
     * list.
     */
    private val callbacks = CopyOnWriteArrayList<NextFileCallback>()

    @Suppress("UNCHECKED_CAST")
    private val containers = FileContainer2.run {
        // Keyed by the FileType that scan assigns to a file; add looks the container up with
        // getValue, so every FileType used in scan needs an entry here.
        mapOf(
            FileType.apk to apkFileContainer,
            FileType.image to cachePhotoFileContainer,
            FileType.bigFile to bigFileContainer,
            FileType.music to musicFileContainer,
            FileType.doc to docData,
            FileType.pdf to pdfData,
            FileType.ppt to pptData,
            FileType.xls to xlsData,
            FileType.txt to txtData
        )
    } as Map<FileType, ConcurrentFileContainer<FileBean>>

    fun addCallBack(callback: NextFileCallback) {
        callbacks.add(callback)
    }

    fun removeCallBack(callback: NextFileCallback) {
        callbacks.remove(callback)
    }

    /**
     * Walks external storage once in the background and fills FileContainer2 with what it finds,
     * in place of what an earlier walk found. Walks started meanwhile run one after another.
     */
    fun start() {
        // Each call starts a new thread; the lock below makes it wait until any running walk has
        // finished.
        thread {
            synchronized(this) {
                scan()
            }
        }
    }

    private fun scan() {
        // Drops what an earlier walk put in each container, so a second walk does not count the
        // same files twice.
        containers.values.forEach { it.removeAllFile(it.fileContainer) }
        // Package names of installed apps, used to mark each APK found; when this is null every
        // APK counts as not installed.
        val installApps = getInstallAppPackageName() ?: emptyList()
        // The trailing slash makes the prefix match below take only files inside these folders,
        // e.g. /a/b/ does not match /a/bc/x.jpg.
        val cachePhotoDirs = Constant.CACHE_PHOTO.map { "$it/" }
        // Insertion-ordered, so onNextFiles reports the types in the order their first file was
        // found.
        val found = LinkedHashMap<FileType, MutableList<FileBean>>()
        // Fills the container on the scanning thread but calls the listeners on the main thread,
        // with one post per file.
        val add = { type: FileType, bean: FileBean ->
            containers.getValue(type).addFile(bean)
            found.getOrPut(type) { arrayListOf() }.add(bean)
            BaseConstant.mainHandler.post { callbacks.forEach { it.onNextFile(type, bean) } }
        }
        // FindFile skips empty files.
        FindFile(arrayOf(Environment.getExternalStorageDirectory().absolutePath)).start { file ->
            val path = file.absolutePath
            // Tested before the extension, so a 20 MB PDF is added both as bigFile and as pdf; a
            // file of exactly 10 MB is not big.
            if (file.length() > BIG_FILE_SIZE) add(FileType.bigFile, FileBean(file))
            when (file.extension.lowercase()) {
                "apk" -> add(FileType.apk, AppBean(file).apply { isInstall = installApps.contains(packageName) })
                "doc", "docx" -> add(FileType.doc, AllFileBean(file))
                "pdf" -> add(FileType.pdf, AllFileBean(file))
                "ppt", "pptx" -> add(FileType.ppt, AllFileBean(file))
                "xls", "xlsx" -> add(FileType.xls, AllFileBean(file))
                "txt" -> add(FileType.txt, AllFileBean(file))
                else -> when {
                    // A file matching no branch here or in the fixed extensions above is not
                    // sorted, except into bigFile when it is large enough.
                    Constant.MUSIC_FORMAT.any { path.endsWith(it, true) } -> add(FileType.music, AllFileBean(file))
                    // Pictures count only inside the cache photo folders; pictures elsewhere are
                    // not collected.
                    path.isImageFile() && cachePhotoDirs.any { path.startsWith(it) } -> add(FileType.image, ImageBean(file))
                }
            }
        }
        // Posted after every per-file post of this walk, so the main thread delivers all
        // onNextFile calls before the lists and onComplete.
        BaseConstant.mainHandler.post {
            callbacks.forEach { callback ->
                found.forEach { (type, list) -> callback.onNextFiles(type, list) }
                callback.onComplete()
            }
        }
    }

    /**
     * Finds the files under dir (at any depth, empty ones skipped) that pass filter, tells callback
     * of each as it is found, and returns them all, each made into an item by map.
     */
    fun <T> scanDirFile(dir: File, map: File.() -> T, filter: File.() -> Boolean, callback: DirNextFileCallback<T>? = null): List<T> {
        val result = arrayListOf<T>()
        FindFile(arrayOf(dir.absolutePath)).apply {
            otherFilter.add { it.filter() }
        }.start {
            val item = it.map()
            result.add(item)
            callback?.onNextFile(item)
        }
        return result
    }

    /**
     * The files under files (directories entered only when dirFilter passes) that pass fileFilter,
     * at most maxCount of them.
     */
    fun scanDirFile(files: List<File>, dirFilter: (File) -> Boolean, fileFilter: (File) -> Boolean, maxCount: Int = Int.MAX_VALUE): List<File> {
        val result = arrayListOf<File>()
        // Used as a stack: removeLast takes the most recently added node, so the walk goes depth
        // first.
        val nodes = LinkedList(files)
        // Stops once maxCount files are held, e.g. with maxCount 3 it returns after the third
        // match and leaves the other nodes unvisited.
        while (nodes.isNotEmpty() && result.size < maxCount) {
            val node = nodes.removeLast()
            if (node.isDirectory) {
                // dirFilter also applies to the given roots; a directory that fails it is not
                // entered, and one that lists as null is skipped.
                if (dirFilter(node)) node.listFiles()?.let { nodes.addAll(it) }
            } else if (node.isFile && fileFilter(node)) {
                result.add(node)
            }
        }
        return result
    }

    /**
     * Hands every non-empty file under dir to onScanning.
     */
    fun scanDirFile2(dir: File, onScanning: (File) -> Unit) {
        // Unlike scanDirFile, keeps no result and adds no filter of its own.
        FindFile(arrayOf(dir.absolutePath)).start(onScanning)
    }
}
