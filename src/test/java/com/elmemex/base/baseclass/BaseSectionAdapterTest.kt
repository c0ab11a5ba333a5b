/*
 * Tests the sectioned adapter through a small subclass that records each bind, as "h:title" for a
 * header and "title:item" for a row. bindAll creates and binds a holder for every current
 * position, so the record shows the flattened order. Tests then tap headers to fold sections and
 * remove items across sections.
 */
package com.elmemex.base.baseclass

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseSectionAdapterTest {

    private class Adapter(data: List<SectionData<String, Int>>) : BaseSectionAdapter<String, Int>(data) {
        /**
         * Returned by isOpenFoldSwitch, so a test can turn header folding on and off.
         */
        var foldSwitch = true
        val bound = mutableListOf<String>()
        override fun isOpenFoldSwitch() = foldSwitch
        override fun onCreateHeaderViewHolder(parent: ViewGroup) = BaseViewHolder(View(parent.context))
        override fun onCreateSubItemViewHolder(parent: ViewGroup) = BaseViewHolder(View(parent.context))
        override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupItem: String?, treeData: SectionData<String, Int>) {
            bound.add("h:$groupItem")
        }
        override fun onBindSubItemViewHolder(holder: BaseViewHolder, treeData: SectionData<String, Int>, subItem: Int) {
            bound.add("${treeData.groupData}:$subItem")
        }
    }

    private fun section(title: String, vararg items: Int) = SectionData<String, Int>().apply {
        groupData = title
        addAllItem(items.toList())
    }

    private val parent = FrameLayout(RuntimeEnvironment.getApplication())

    private fun bindAll(adapter: Adapter): List<BaseViewHolder> {
        // The record is cleared first so that it holds only this pass.
        adapter.bound.clear()
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(parent, adapter.getItemViewType(position)).also {
                adapter.bindViewHolder(it, position)
            }
        }
    }

    @Test
    fun rowsFollowHeadersAndHeaderTapFolds() {
        val a = section("a", 1, 2)
        val b = section("b")
        val c = section("c", 3)
        val adapter = Adapter(listOf(a, b, c))
        val holders = bindAll(adapter)
        assertEquals(listOf("h:a", "a:1", "a:2", "h:b", "h:c", "c:3"), adapter.bound)
        // groupPosition is the header's flat position. a takes 0 with its rows at 1 and 2, the
        // empty b takes 3, and c takes 4.
        assertEquals(listOf(0, 3, 4), listOf(a, b, c).map { it.groupPosition })

        // Tapping a's header folds it, so its two rows leave and c's header moves from 4 to 2.
        holders[0].itemView.performClick()
        bindAll(adapter)
        assertEquals(listOf("h:a", "h:b", "h:c", "c:3"), adapter.bound)
        assertEquals(2, c.groupPosition)

        // While the switch is off a header tap leaves the fold state alone.
        adapter.foldSwitch = false
        bindAll(adapter)[0].itemView.performClick()
        assertEquals(true, a.isFold)

        adapter.foldSwitch = true
        // With the switch back on, a tap unfolds a again and the count returns to 6: three headers
        // and three rows.
        bindAll(adapter)[0].itemView.performClick()
        assertEquals(6, adapter.itemCount)
    }

    @Test
    fun removeAllItemDropsItemsFromEverySection() {
        val adapter = Adapter(listOf(section("a", 1, 2), section("b", 2, 3)))
        // Item 2 is removed from both sections that hold it, leaving a with 1 and b with 3.
        adapter.removeAllItem(setOf(2))
        bindAll(adapter)
        assertEquals(listOf("h:a", "a:1", "h:b", "b:3"), adapter.bound)
    }
}
