package com.tormelin.ereader.bookstore

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.repository.SearchRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The search history is kept on the device: newest first, each word once, at most ten, until cleared. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchHistoryTest {

    @Test
    fun newestFirstOnceEachAtMostTen() {
        CDApplication.appContext = RuntimeEnvironment.getApplication()
        val repository = SearchRepository()
        (1..11).forEach { repository.addSearchHistory("word$it") }
        // Trimmed and matched against word5 regardless of case, it moves to the head in its new
        // case and the old entry goes.
        repository.addSearchHistory(" Word5 ")
        // Blank after trimming, so nothing is stored.
        repository.addSearchHistory("  ")
        // A new repository reads what the first one stored
        val history = SearchRepository().getSearchHistory()
        assertEquals(listOf("Word5", "word11", "word10", "word9", "word8", "word7", "word6", "word4", "word3", "word2"), history)
        // Clearing returns the history as it now stands: empty.
        assertEquals(emptyList<String>(), repository.clearSearchHistory())
        assertEquals(emptyList<String>(), SearchRepository().getSearchHistory())
    }
}
