package com.tormelin.ereader.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookshelfAdConfig
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.BookshelfBottomRecommendPage
import com.tormelin.ereader.model.BookshelfPage
import com.tormelin.ereader.model.BookshelfTopRecommendPage
import com.tormelin.ereader.model.BookshelfWatchAdTaskPage
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.httpapi.BookshelfApiService
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The user's bookshelf: the shelf page's books and ad config, kept in LiveData that every screen
 * shares, and the shelf's add/delete/corner-mark and recommend requests.
 */
class BookshelfRepository private constructor() : BaseRepository() {
    private val api by lazy { CDHttpRequest.getApiService(BookshelfApiService::class.java) }

    /**
     * Shared through getInstance, so every screen sees the same list.
     */
    val bookshelfListLiveData = MutableLiveData<ArrayList<BookshelfBook>>()
    val adConfigLiveData = MutableUnPeekLiveData<BookshelfAdConfig>()

    fun getBookshelfBooks(): LiveData<ArrayList<BookshelfBook>> = bookshelfListLiveData

    /** Posts the books kept on the device, until the server's answer replaces them. */
    suspend fun loadBookshelfFromCache() {
        // Only while the list has no value, so the cached copy does not replace a list already
        // set.
        if (bookshelfListLiveData.value == null) bookshelfListLiveData.postValue(AppBizDataManager.getBookshelfFromCache())
    }

    /** One page load or delete at a time: an answer asked for earlier (before a book was added or deleted) never lands after a later one. */
    private val pageMutex = Mutex()

    /** Loads the shelf page, keeps its books on the device and posts them and the ad config. */
    suspend fun getBookshelfPage(): RequestResult<BookshelfPage> = pageMutex.withLock {
        val result = ReaderHttpRequest.httpExecute { api.getBookshelfPage(CDHttpRequest.createRequestBody()) }
        if (result is RequestResult.Success) {
            // A success with no body counts as an empty shelf. The device's copy and the shared
            // list are emptied too.
            val page = result.value ?: BookshelfPage()
            AppBizDataManager.saveBookshelfToCache(page.shelfBookList)
            bookshelfListLiveData.postValue(page.shelfBookList)
            // A page without an ad config keeps the last one posted.
            page.adConfig?.let { adConfigLiveData.postValue(it) }
        }
        result
    }

    /**
     * The result is dropped. Callers that need it use getBookshelfPage.
     */
    suspend fun syncBookshelf() {
        getBookshelfPage()
    }

    /** Puts [bookId] on the shelf at [chapterId]; the caller syncs the shelf afterwards. */
    suspend fun addBook(bookId: String, chapterId: String): RequestResult<Any?> {
        // This runs outside pageMutex and posts no list. The shelf changes only through the
        // caller's sync.
        val result = ReaderHttpRequest.httpExecute {
            api.addBookshelfBook(CDHttpRequest.createRequestBody(mapOf("BookId" to bookId, "ChapterId" to chapterId)))
        }
        if (result is RequestResult.Success) {
            LiveEventBus.get<String>("bookshelfAddBook").post(bookId)
            ReportManager.reportAFAddToCartEvent(bookId)
        }
        return result
    }

    /** Takes [bookId] off the shelf; on success the shared list and the device's copy drop it too. */
    suspend fun deleteBook(bookId: String): RequestResult<Any?> = pageMutex.withLock {
        val result = ReaderHttpRequest.httpExecute {
            api.deleteBookshelfBook(CDHttpRequest.createRequestBody(mapOf("BookId" to bookId)))
        }
        if (result is RequestResult.Success) {
            // This filters the device's copy, not the posted value. Example: a cached [A, B, C]
            // with B deleted posts [A, C].
            val left = ArrayList(AppBizDataManager.getBookshelfFromCache().filter { it.bookId != bookId })
            AppBizDataManager.saveBookshelfToCache(left)
            bookshelfListLiveData.postValue(left)
            LiveEventBus.get<String>("bookshelfRemoveBook").post(bookId)
        }
        result
    }

    suspend fun setCornerMark(bookId: String): RequestResult<Any?> = ReaderHttpRequest.httpExecute {
        api.setBookshelfCornerMark(CDHttpRequest.createRequestBody(mapOf("BookId" to bookId)))
    }

    suspend fun getTopRecommendPage(): RequestResult<BookshelfTopRecommendPage> =
        ReaderHttpRequest.httpExecute { api.getBookshelfTopRecommend(CDHttpRequest.createRequestBody()) }

    suspend fun getBottomRecommendPage(): RequestResult<BookshelfBottomRecommendPage> =
        ReaderHttpRequest.httpExecute { api.getBookshelfBottomRecommend(CDHttpRequest.createRequestBody()) }

    suspend fun getWatchAdTaskPage(): RequestResult<BookshelfWatchAdTaskPage> =
        ReaderHttpRequest.httpExecute { api.getBookshelfWatchAdTask(CDHttpRequest.createRequestBody()) }

    companion object {
        /**
         * One instance, made on the first getInstance.
         */
        private val shared by lazy { BookshelfRepository() }

        @JvmStatic
        fun getInstance() = shared
    }
}
