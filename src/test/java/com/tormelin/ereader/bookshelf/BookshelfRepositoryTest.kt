/*
 * Exercises BookshelfRepository over real HTTP. The app's config, user and component singletons
 * are set up first, then CDHttpRequest is pointed at the test server with the header interceptor
 * attached, so the repository's suspend calls reach its routes. Calls run inside runBlocking.
 * After each shelf change the main looper is idled, so the shelf LiveData read through
 * getBookshelfBooks() holds the updated list.
 */
package com.tormelin.ereader.bookshelf

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.http.CDHttpHeaderInterceptor
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.start.StartDriver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The shelf through the app's HTTP client against the stand-in server: add, list, recommend, delete. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookshelfRepositoryTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    @Test
    fun addedBooksStandNewestFirstAndLeaveTheRecommendationsUntilDeleted() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CDApplication.appContext = app
        CDConfigs.init(app)
        UserManager.init()
        // signed in as nobody: the server's shelf that no account owns, whatever user an earlier test left
        UserManager.setUser(null)
        UserManager.userSession = ""
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConfigs.APP_KEY))
        CDHttpRequest.init(StartDriver.server.baseUrl(), false)
        CDHttpRequest.addInterceptor(CDHttpHeaderInterceptor())
        val shelf = BookshelfRepository.getInstance()
        assertTrue(shelf.addBook("b2", "") is RequestResult.Success)
        // The second argument is the chapter to save; b2 was added with an empty one and is listed
        // below with chapter 2001.
        assertTrue(shelf.addBook("b1", "1002") is RequestResult.Success)
        // An unknown book id comes back as RequestResult.Error rather than throwing.
        assertTrue(shelf.addBook("nope", "") is RequestResult.Error)
        shelf.syncBookshelf()
        shadowOf(Looper.getMainLooper()).idle()
        // Newest first: b1 was added after b2, so it leads.
        assertEquals(listOf("b1" to "1002", "b2" to "2001"), shelf.getBookshelfBooks().value!!.map { it.bookId to it.chapterId })
        val liked = (shelf.getBottomRecommendPage() as RequestResult.Success).value!!.bookList.map { it.bookId }
        // Only the first four recommendations are compared, so more may follow.
        assertEquals(listOf("b3", "b4", "b5", "b6"), liked.take(4))
        assertTrue(shelf.deleteBook("b1") is RequestResult.Success)
        // The deletion reaches the shelf LiveData through the main looper as well, so the looper
        // is idled before reading.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("b2"), shelf.getBookshelfBooks().value!!.map { it.bookId })
    }
}
