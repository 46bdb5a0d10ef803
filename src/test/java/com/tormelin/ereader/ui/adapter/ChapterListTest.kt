/*
 * Tests chapter paging in the view model and ordering in the list adapter. A chapter index maps to
 * a page number counted from 1 and an offset within that page. The adapter's ascending or
 * descending order is a setting that outlasts the list it was applied to.
 */
package com.tormelin.ereader.ui.adapter

import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.viewmodel.ChapterViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The catalogue: pages of 50 chapters, shown ascending or descending. */
@RunWith(RobolectricTestRunner::class)
class ChapterListTest {
    @Test
    fun chapterFallsOnItsPage() {
        val vm = ChapterViewModel("b1", "Book", "Author", "")
        // 120 = 2 × 50 + 20: two full pages come before it, so it falls on page 3 at offset 20.
        vm.setChapterIndex(120)
        assertEquals(3, vm.getChapterIndex())
        assertEquals(20, vm.getChapterIndexInPage())
        // 49 is the last index of the first page, so the page stays 1.
        vm.setChapterIndex(49)
        assertEquals(1, vm.getChapterIndex())
    }

    @Test
    fun orderFlips() {
        val adapter = ChapterListAdapter()
        adapter.setChapters(arrayListOf(Chapter(id = "1"), Chapter(id = "2"), Chapter(id = "3")))
        assertEquals("1", adapter.data[0].id)
        adapter.reverseOrder()
        assertFalse(adapter.isAscending())
        assertEquals("3", adapter.data[0].id)
        // A new list is shown in the current descending order, so 4, 5 appears as 5 first.
        adapter.setChapters(arrayListOf(Chapter(id = "4"), Chapter(id = "5")))
        assertEquals("5", adapter.data[0].id)
    }
}
