/*
 * Checks that an AppAdapter keeps its list in its comparator's order as apps are added, here by
 * size from largest to smallest.
 */
package com.elmemex.cleaning.adapter

import android.os.Environment
import com.elmemex.cleaning.bean.AppBean
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppAdapterTest {

    /**
     * Each app is backed by a real file of size bytes, so fileSize reads that length.
     */
    private fun app(size: Int) = AppBean(
        File(Environment.getExternalStorageDirectory(), "app$size.apk").apply { writeBytes(ByteArray(size)) }
    )

    @Test
    fun addedAppsKeepTheComparatorOrder() {
        val adapter = AppAdapter(0, listOf(app(5), app(20)), Comparator { t1, t2 ->
            t2.fileSize.compareTo(t1.fileSize)
        })
        listOf(10, 30, 1).forEach { adapter.addItem(app(it)) }
        assertEquals(listOf(30L, 20L, 10L, 5L, 1L), adapter.listData.map { it.fileSize })
    }
}
