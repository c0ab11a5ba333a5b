/*
 * Keeps a thread-safe set of file entries and a running byte total of them, published through
 * LiveData. Every public mutator takes the set's lock, changes the set, then calls a protected
 * hook with only the files actually gained or lost. The hooks adjust totalLength, whose setter
 * posts both the total and the count. Subclasses override the hooks to keep extra sums and must
 * call super.
 */
package com.elmemex.cleaning.file

import androidx.annotation.CallSuper
import androidx.lifecycle.MutableLiveData
import com.elmemex.cleaning.bean.FileBean

open class ConcurrentFileContainer<T : FileBean> {

    private val hashSet: HashSet<T> = HashSet()

    /**
     * The setter runs inside the hooks while the lock is already held, so re-entering synchronized
     * is allowed and the posted count matches the set at that moment.
     */
    protected var totalLength: Long = 0L
        set(value) {
            field = value
            synchronized(hashSet) {
                totalFileLength.postValue(value)
                countLiveData.postValue(hashSet.size)
            }
        }

    val totalFileLength = MutableLiveData(0L)
    /**
     * Has no initial value, so observers see null until the first change.
     */
    val countLiveData = MutableLiveData<Int>()

    open fun initFileContainer() {
        synchronized(hashSet) {
            hashSet.forEach {
                it.isCheck = false
            }
        }
    }

    /**
     * A copy, so callers can iterate while other threads add or remove.
     */
    val fileContainer: List<T>
        get() = synchronized(hashSet) {
            hashSet.toList()
        }

    val fileCount: Int
        get() = synchronized(hashSet) {
            hashSet.size
        }

    open fun addFile(file: T) {
        // The hooks run under the lock, and only for files the set really gained or lost, so the
        // total follows the stored files.
        synchronized(hashSet) {
            if (hashSet.add(file)) onAddFile(file)
        }
    }

    open fun addAllFile(files: Collection<T>) {
        synchronized(hashSet) {
            // filter keeps only the files add() accepted: passing A, A and an already stored B
            // forwards just one A, so the total grows by A's size once.
            onAddAllFile(files.filter { hashSet.add(it) })
        }
    }

    fun removeFile(file: T) {
        synchronized(hashSet) {
            if (hashSet.remove(file)) onRemoveFile(file)
        }
    }


    fun removeAllFile(files: Collection<T>) {
        synchronized(hashSet) {
            onRemoveAllFile(files.filter { hashSet.remove(it) })
        }
    }

    fun clearAllFile() {
        synchronized(hashSet) {
            hashSet.clear()
            onClearAllFile()
        }
    }


    @CallSuper
    protected open fun onClearAllFile() {
        totalLength = 0L
    }

    @CallSuper
    protected open fun onAddFile(file: T) {
        totalLength += file.fileSize
    }

    @CallSuper
    protected open fun onAddAllFile(files: Collection<T>) {
        totalLength += files.map { it.fileSize }.sum()
    }

    @CallSuper
    protected open fun onRemoveFile(file: T) {
        totalLength -= file.fileSize
    }


    @CallSuper
    protected open fun onRemoveAllFile(files: Collection<T>) {
        totalLength -= files.map { it.fileSize }.sum()
    }
}
