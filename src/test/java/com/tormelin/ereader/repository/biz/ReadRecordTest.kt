package com.tormelin.ereader.repository.biz

import androidx.test.core.app.ApplicationProvider
import com.tormelin.ereader.core.business.CDApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Where the reader is, saved in Room: one record a book, the latest position replacing the last. */
@RunWith(RobolectricTestRunner::class)
class ReadRecordTest {

    private fun positionOf(bookId: String) = runBlocking {
        ReadBookDataManager.getReadRecordFromDB(bookId)?.let { listOf(it.chapterIndex, it.chapterPageIndex, it.chapterId) }
    }

    private fun waitFor(bookId: String, expected: List<Any>) {
        repeat(100) { if (positionOf(bookId) == expected) return; Thread.sleep(20) }
        assertEquals(expected, positionOf(bookId))
    }

    @Test
    fun positionIsSavedAndTheLatestReplacesIt() {
        CDApplication.appContext = ApplicationProvider.getApplicationContext()
        ReadBookDataManager.updateReadRecord("b1", "Book", 2, 5, "c3", "Chapter 3")
        waitFor("b1", listOf(2, 5, "c3"))
        ReadBookDataManager.updateReadRecord("b1", "Book", 3, 0, "c4", "Chapter 4")
        waitFor("b1", listOf(3, 0, "c4"))
        assertEquals(1, runBlocking { ReadBookDataManager.getAllReadRecordFromDB() }.size)
    }
}
