/*
 * Calls BookstoreRepository and SearchRepository directly over the app's HTTP client, checking the
 * server's tab list, channel sections, batch refresh, categories and search. Before each test the
 * context, configs, user manager and component are set up, then CDHttpRequest is pointed at the
 * class's server with the header interceptor attached. Results are unwrapped with value(), which
 * fails the test at the call on anything but a Success holding a value.
 */
package com.tormelin.ereader.bookstore

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.http.CDHttpHeaderInterceptor
import com.tormelin.ereader.model.BookstoreChannelItemHead
import com.tormelin.ereader.model.BookstoreServerTab
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.repository.BookstoreRepository
import com.tormelin.ereader.repository.SearchRepository
import com.tormelin.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The bookstore's requests through the app's HTTP client, against the stand-in server's catalogue. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookstoreTabTest {
    companion object {
        /**
         * Created on first use and shared by both tests; the lambda gives the server the app key
         * from CDConfigs.
         */
        val server by lazy { StubServer { CDConfigs.APP_KEY } }
    }

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CDApplication.appContext = app
        CDConfigs.init(app)
        UserManager.init()
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConfigs.APP_KEY))
        CDHttpRequest.init(server.baseUrl(), false)
        CDHttpRequest.addInterceptor(CDHttpHeaderInterceptor())
    }

    /**
     * Throws ClassCastException for an Error result and NullPointerException for a Success holding
     * null.
     */
    private fun <T> RequestResult<T>.value() = (this as RequestResult.Success).value!!

    @Test
    fun channelTabsSectionsAndChangeBatch() = runBlocking {
        val repository = BookstoreRepository()
        val tabs = repository.fetchServerTabList().value().tabList
        assertEquals(listOf("Featured", "Romance", "Categories", "Ranks"), tabs.map { it.title })
        // The last two tabs are the category and rank channels, in that order; tabs[2] is used
        // below for the categories.
        assertEquals(listOf(BookstoreServerTab.TYPE_CATEGORY, BookstoreServerTab.TYPE_RANK), tabs.drop(2).map { it.channelType })
        // Each section shows as the type its Style names
        val sections = repository.getChannelPage("", tabs[0].id, 1, 0, 0, 0).value().bookList
        // Two sections come back, the first shown as A1 and the second as A6, judged by wrapping
        // each in BookstoreTypeAdapterItem.
        assertEquals(listOf(BookstoreChannelItemHead.A1, BookstoreChannelItemHead.A6), sections.map { BookstoreTypeAdapterItem(it).itemType })
        assertEquals(listOf("b1", "b2", "b3"), sections[0].books.map { it.bookId })
        // "Change another batch" brings the next books and comes round to the first again
        val next = repository.getBookstoreRefresh("", tabs[0].id, 1, sections[0].header.id, 0, 0, 3, 0).value()
        assertEquals(listOf("b4", "b5", "b6"), next.item.books.map { it.bookId })
        // After b4 to b6, the next batch comes round to b1 to b3 again.
        val again = repository.getBookstoreRefresh("", tabs[0].id, 1, sections[0].header.id, 0, next.skipBooks, 3, 0).value()
        assertEquals(listOf("b1", "b2", "b3"), again.item.books.map { it.bookId })
        // The category names across all category tabs, flattened in their given order.
        assertEquals(listOf("Fantasy", "Romance", "Mystery"), repository.getCategoryList(tabs[2].id).value().categoryTabList.flatMap { t -> t.itemList.map { it.name } })
    }

    @Test
    fun searchFindsTheCatalogueAndRecommendsWhenNothingMatches() = runBlocking {
        val repository = SearchRepository()
        val found = repository.searchBook("dragon", 1, 20, "0", "").value().resultInfo
        assertEquals(listOf("The Glass Dragon"), found.resultSection.bookList.map { it.name })
        // A hit leaves the recommendation section empty.
        assertTrue(found.recommendSection.bookList.isEmpty())
        val none = repository.searchBook("zeppelin", 1, 20, "0", "").value().resultInfo
        // A miss reports zero records and fills the recommendation section instead.
        assertEquals(0, none.recordCount)
        assertTrue(none.resultSection.bookList.isEmpty() && none.recommendSection.bookList.isNotEmpty())
        // distinct() collapses repeated hint names, so only which names appear matters.
        assertEquals(listOf("Tobias Wren"), repository.getSearchHint("tobi", "").value().hintList.map { it.name }.distinct())
    }
}
