/*
 * Loads a bookstore channel page and publishes it to the UI, together with single-group refreshes
 * and per-book read state. getChannelDetails picks between the temporary disk cache and the
 * repository using the app-wide AppBizDataManager.channelIds set, the reset flag and the isLoading
 * flag. Network pages are processed book by book, saved under a key built from channelId and skip,
 * and posted to channelPageLiveData. refresh first compares the server's schemeId and may hand off
 * to a bus event instead of reloading. Read state lives in bookReadStates: the two read-record
 * loaders fill it, and isBookRead queries it.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.cache.CacheManager
import com.tormelin.ereader.model.BookstoreChannelPage
import com.tormelin.ereader.model.LocalBookstoreTypeRefreshData
import com.tormelin.ereader.repository.BookstoreRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * 频道页里的频道类型
 */
class BookstoreChannelViewModel : BaseViewModel() {
    /**
     * Created on first use and shared by every request this ViewModel makes.
     */
    private val repository by lazy {
        BookstoreRepository()
    }

    /**
     * 阅读状态缓存并发容器
     */
    private val bookReadStates = ConcurrentHashMap<String, Boolean>()

    /**
     * 频道页面数据
     */
    private val _channelPageLiveData by lazy {
        MutableUnPeekLiveData<ViewResult<BookstoreChannelPage>>()
    }

    val channelPageLiveData: MutableUnPeekLiveData<ViewResult<BookstoreChannelPage>>
        get() = _channelPageLiveData

    /**
     * 频道刷新数据
     */
    private val _typeRefreshLiveData by lazy {
        MutableUnPeekLiveData<LocalBookstoreTypeRefreshData>()
    }

    val typeRefreshLiveData: MutableUnPeekLiveData<LocalBookstoreTypeRefreshData>
        get() = _typeRefreshLiveData

    /**
     * BookId刷新UI
     */
    private val _bookIdLiveData by lazy {
        MutableUnPeekLiveData<String>()
    }

    val bookIdLiveData: MutableUnPeekLiveData<String>
        get() = _bookIdLiveData

    /**
     * 是否loading标识
     */
    private var isLoading = false

    /**
     * 上报非全屏
     */
    private var reportNotFullScreenPending = true

    /**
     * Sends the report at most once per ViewModel instance, because the flag is cleared before the
     * request is launched.
     */
    fun reportChannelNotFullScreen(channelId: Int) {
        if (reportNotFullScreenPending) {
            reportNotFullScreenPending = false
            launchOnIO {
                repository.reportNotFullScreen(channelId)
            }
        }
    }

    /**
     * 获取频道详情
     * @param skipBooks 本地刷新类型的skipBooks偏移量
     */
    fun getChannelDetails(
        serverData: String,
        channelId: Int,
        schemeId: Int,
        lastListIndex: Int,
        reset: Boolean = false,
        skip: Int = 0,
        skipBooks: Int = 0
    ) {
        launchOnIO {
            //网络来源，不走缓存
            if (!AppBizDataManager.channelIds.contains(channelId)) {
                // A channel not yet in the app-wide set is recorded and always fetched from the
                // network, so its first load ignores the cache; skipBooks is not forwarded here,
                // so it goes out as 0.
                AppBizDataManager.channelIds.add(channelId)
                // Once set, isLoading stays true until a cache hit clears it, so later non-reset
                // calls keep going to the network.
                isLoading = true
                getChannelDetailsFromNetwork(serverData, channelId, schemeId, skip, lastListIndex)
                return@launchOnIO
            }
            //刷新
            if (reset) {
                isLoading = true
                getChannelDetailsFromNetwork(serverData, channelId, schemeId, skip, lastListIndex)
                return@launchOnIO
            }
            // While isLoading is true, the cache is bypassed and the caller's skipBooks offset is
            // forwarded.
            if (isLoading) {
                getChannelDetailsFromNetwork(
                    serverData,
                    channelId,
                    schemeId,
                    skip,
                    lastListIndex,
                    skipBooks
                )
                return@launchOnIO
            }
            // For example, channelId 5 with skip 20 gives the key "BookstoreTypeViewModel-5-20";
            // skipBooks and schemeId are not part of it.
            val cacheKey = buildCacheKey(channelId, skip)
            val cache = CacheManager.getFromTmpDiskCache<BookstoreChannelPage>(cacheKey)
            // A cache entry is used only if its cacheTime is above 0; otherwise the entry is
            // removed before refetching, so it cannot be served again.
            if (cache != null && cache.cacheTime > 0) {
                isLoading = false
                _channelPageLiveData.postValue(ViewResult.Success(cache))
            } else {
                isLoading = true
                CacheManager.clearTmpDiskCache(cacheKey)
                getChannelDetailsFromNetwork(serverData, channelId, schemeId, skip, lastListIndex, skipBooks)
            }
        }
    }

    /**
     * 刷新
     */
    fun refresh(
        serverData: String,
        channelId: Int,
        schemeId: Int,
    ) {
        launchOnIO {
            // If the tab list request fails or returns null, the code falls through to a normal
            // reload.
            val serverTabListResult = repository.fetchServerTabList()
            if (serverTabListResult is RequestResult.Success && serverTabListResult.value != null) {
                val page = serverTabListResult.value
                // When the server reports a different schemeId, a bookstore-wide refresh event is
                // posted and this channel is not reloaded.
                if (page != null && schemeId != page.schemeId) {
                    LiveEventBus.get<Unit>("bookstoreRealtimeRefresh")
                        .post(Unit)
                    return@launchOnIO
                }
            }
            // Positional arguments set lastListIndex to 0 and reset to true, with skip left at 0,
            // so the first page is always refetched from the network.
            getChannelDetails(serverData, channelId, schemeId, 0, true)
        }
    }

    /**
     * 根据书籍ID判断是否已读
     */
    fun isBookRead(bookId: String): Boolean {
        // Ids not yet loaded count as unread.
        return bookReadStates[bookId] ?: false
    }

    /**
     * 网络获取频道详情并缓存
     */
    private suspend fun getChannelDetailsFromNetwork(
        serverData: String,
        channelId: Int,
        schemeId: Int,
        skip: Int,
        lastListIndex: Int,
        skipBooks: Int = 0
    ) {
        withContext((Dispatchers.IO)) {
            val result = repository.getChannelPage(
                serverData,
                channelId,
                schemeId,
                lastListIndex,
                skip,
                skipBooks
            )
            when (result) {
                is RequestResult.Error -> {
                    // Errors are posted without touching the cache, so an earlier cached page for
                    // this key survives.
                    _channelPageLiveData.postValue(ViewResult.Error(result.exception))
                }
                is RequestResult.Success -> {
                    val data = result.value
                    // Every book is processed before the page is saved and posted, so the cache
                    // and observers receive the same processed objects.
                    data?.bookList?.forEach { bookstoreChannelItem ->
                        bookstoreChannelItem.books.forEach { book ->
                            book.parsedSendId()
                        }
                    }
                    data?.let {
                        val cacheKey = buildCacheKey(channelId, skip)
                        CacheManager.saveToTmpDiskCache(cacheKey, data)
                    }
                    // Success is posted even when the value is null; only a non-null page is
                    // saved.
                    _channelPageLiveData.postValue(ViewResult.Success(data))
                }
            }
        }
    }

    /**
     * 构建频道详情缓存key
     */
    private fun buildCacheKey(channelId: Int, skip: Int): String {
        return "BookstoreTypeViewModel-$channelId-$skip"
    }

    /**
     * 本地类型刷新某一组
     * @param skipBooks 本地分页偏移量
     */
    fun getBookstoreTypeItemRefresh(
        extData: String,
        channelId: Int,
        schemeId: Int,
        listId: Int,
        listIndex: Int,
        skipBooks: Int,
        take: Int,
        itemType: Int
    ) {
        // Fetches one group of a page; the final argument is passed as 0.
        launchOnIO {
            val result = repository.getBookstoreRefresh(
                extData,
                channelId,
                schemeId,
                listId,
                listIndex,
                skipBooks,
                take,
                0
            )
            if (result is RequestResult.Success) {
                // A null page or a null item ends the call silently, and nothing is posted.
                val bookRefreshPage = result.value ?: return@launchOnIO
                val item = bookRefreshPage.item ?: run { return@launchOnIO }
                item.books.forEach { book ->
                    book.parsedSendId()
                }
                // The caller's listIndex and itemType are combined with the server-returned
                // skipBooks, which is the offset for the next refresh of this group.
                _typeRefreshLiveData.postValue(
                    LocalBookstoreTypeRefreshData(
                        listIndex,
                        itemType,
                        bookRefreshPage.skipBooks,
                        item.header,
                        item.books,
                        item.tagList,
                        item.banner
                    )
                )
            }
        }
    }

    /**
     * 加载所有已读记录
     */
    fun getAllReadRecordEntity() {
        launchOnIO {
            val records = ReadBookDataManager.getAllReadRecordFromDB()
            // A null or empty result leaves the existing map untouched, so stale states are
            // cleared only when at least one record comes back.
            if (!records.isNullOrEmpty()) {
                bookReadStates.clear() // 清空缓存，重新加载
                for (record in records) {
                    bookReadStates[record.bookId] = true
                }
            }
        }
    }

    /**
     * 刷新某本阅读记录
     */
    fun refreshReadRecordEntityWithBookId(bookId: String) {
        // Blank ids are rejected before any coroutine starts.
        if (bookId.isBlank()) {
            return
        }
        launchOnIO {
            val entity = ReadBookDataManager.getReadRecordFromDB(bookId)
            // The state becomes false if no record exists, so a deleted record is reflected;
            // posting the id lets observers re-query isBookRead for that book.
            bookReadStates[bookId] = entity != null
            _bookIdLiveData.postValue(bookId)
        }
    }
}
