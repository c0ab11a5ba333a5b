/*
 * Walks the given paths depth-first with an explicit stack, counting files that pass the suffix
 * and extra filters and handing each to an optional callback. Calling stop() ends the walk after
 * the current node.
 */
package com.elmemex.cleaning.file

import java.io.File
import java.util.LinkedList

class FindFile(private val paths: Array<String>) {
    /**
     * 后缀数组
     */
    var format: Array<String>? = null

    /**
     * 找到的文件数
     */
    var fileCount = 0
        private set

    /**
     * 是否执行完成
     */
    var isComplete = false
        private set

    private var isRun = false
    private var isStop = false
    /**
     * A file must pass every filter here, and the default one drops empty files.
     */
    val otherFilter = arrayListOf<(File) -> Boolean>({ it.length() != 0L })

    fun start(fileCall: ((File) -> Unit)? = null) {
        // isRun is never reset, so each instance can run start only once.
        if (isRun) throw IllegalStateException("已经处于扫描中，请勿重复启动！")
        isRun = true
        val nodes = LinkedList<File>().apply {
            addAll(paths.map {
                File(it)
            })
        }
        while (nodes.isNotEmpty()) {
            // Taking from the end makes the list a stack, so the walk goes depth-first.
            val n = nodes.removeLast()
            if (!n.exists()) continue
            if (n.isFile) {
                if (filterFile(n)) {
                    fileCount++
                    fileCall?.invoke(n)
                }
            } else if (n.isDirectory) {
                // listFiles gives null for an unreadable directory, which is then skipped.
                val files = n.listFiles() ?: continue
                nodes.addAll(files)
            }
            if (isStop) break
        }
        isComplete = true
    }

    fun stop() {
        isStop = true
    }

    private fun filterFile(file: File): Boolean {
        // A null format accepts any name, and suffixes ignore case, so "jpg" matches "a.JPG".
        return (format?.any { file.name.endsWith(it, true) } ?: true)
                && otherFilter.all { it.invoke(file) }
    }
}
