/*
 * Writes read positions with updateReadRecord and polls Room until they show up, because the
 * writes finish in the background. Each helper retries a hundred times at 20 ms, about two
 * seconds, and then asserts, so a timeout reports the actual value. The test checks that a second
 * write for a book replaces the first, leaving one record, and that the recent read follows.
 */
package com.tormelin.ereader.repository.biz

import androidx.test.core.app.ApplicationProvider
import com.tormelin.ereader.core.business.CDApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import com.tormelin.ereader.start.StartDriver
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Where the reader is, saved in Room: one record a book, the latest position replacing the last; it is the recent read too. */
@RunWith(RobolectricTestRunner::class)
class ReadRecordTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // The value is not used; the server is read only so it is there for the class.
            StartDriver.server
        }
    }

    private fun positionOf(bookId: String) = runBlocking {
        // Turns a record into a list of chapter index, page index and chapter id, or null when the
        // book has no record.
        ReadBookDataManager.getReadRecordFromDB(bookId)?.let { listOf(it.chapterIndex, it.chapterPageIndex, it.chapterId) }
    }

    private fun waitFor(bookId: String, expected: List<Any>) {
        // Once the retries run out, the assertion below shows the expected and actual lists.
        repeat(100) { if (positionOf(bookId) == expected) return; Thread.sleep(20) }
        assertEquals(expected, positionOf(bookId))
    }

    private fun waitForRecent(chapterName: String) {
        val recent = { runBlocking { ReadBookDataManager.getRecentReadInfo() }?.chapterName }
        repeat(100) { if (recent() == chapterName) return; Thread.sleep(20) }
        assertEquals(chapterName, recent())
    }

    @Test
    fun positionIsSavedAndTheLatestReplacesIt() {
        // The app context is set before ReadBookDataManager is used.
        CDApplication.appContext = ApplicationProvider.getApplicationContext()
        ReadBookDataManager.updateReadRecord("b1", "Book", 2, 5, "c3", "Chapter 3")
        waitFor("b1", listOf(2, 5, "c3"))
        waitForRecent("Chapter 3")
        ReadBookDataManager.updateReadRecord("b1", "Book", 3, 0, "c4", "Chapter 4")
        waitFor("b1", listOf(3, 0, "c4"))
        // After two writes for b1 there has to be exactly one record for it.
        assertEquals(1, runBlocking { ReadBookDataManager.getAllReadRecordFromDB() }.count { it.bookId == "b1" })
        waitForRecent("Chapter 4")
    }
}
