/*
 * Backs an end-of-book recommendation screen: it loads channel pages from the network or a
 * temporary disk cache, refreshes single recommendation lists, looks up read records, works out
 * where reading should resume, and downloads and unpacks chapter text. Each public method starts a
 * coroutine through launchOnIO and reports its result by posting to one of the LiveData fields, so
 * callers observe those fields rather than waiting on return values. The bookReadState map is
 * filled by getAllReadRecordEntity and refreshReadRecordEntityWithBookId and read by isBookRead.
 * The isLoading flag decides whether getEndChannelDetails may answer from cache, and
 * loadingBookIds keeps two calls from downloading the same book at once.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.cache.CacheManager
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.model.BookstoreChannelPage
import com.tormelin.ereader.model.LocalBookstoreTypeRefreshData
import com.tormelin.ereader.model.LocalEndBookRecommendChapterParseResult
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.BookstoreRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class EndBookRecommendViewModel : BaseViewModel() {
    private val repository by lazy { newRepository() }
    /**
     * Only touched inside synchronized(this) through addLoadingBookId and removeLoadingBookId.
     */
    private val loadingBookIds = ArrayList<String>()
    val readIntentionLiveData by lazy { newLiveData<ReadIntentionData>() }
    val channelPageLiveData by lazy { newUnPeekLiveData<ViewResult<BookstoreChannelPage>>() }
    val typeRefreshLiveData by lazy { newUnPeekLiveData<LocalBookstoreTypeRefreshData>() }
    val bookIdLiveData by lazy { newUnPeekLiveData<String>() }
    val chapterParseLiveData by lazy { newUnPeekLiveData<LocalEndBookRecommendChapterParseResult>() }
    /**
     * A concurrent map, because it is written from IO coroutines while isBookRead may read it from
     * the caller's thread.
     */
    private val bookReadState = ConcurrentHashMap<String, Boolean>()
    /**
     * Once a network path sets this to true, later non-reset calls skip the cache and go to the
     * network with the caller's skipBooks; only a cache hit sets it back to false.
     */
    private var isLoading: Boolean = false
    private fun newRepository() = BookstoreRepository()
    private fun <T> newLiveData() = MutableLiveData<T>()
    private fun <T> newUnPeekLiveData() = MutableUnPeekLiveData<T>()

    /**
     * 是否已阅读
     */
    fun isBookRead(bookId: String): Boolean {
        // Unknown ids report false until a read record lookup has stored an entry for them.
        return bookReadState[bookId] ?: false
    }

    private suspend fun getEndChannelDetailsFromNetwork(serverData: String, bookId: String, channelId: Int, schemeId: Int, skip: Int, lastListIndex: Int, skipBooks: Int) {
        withContext(Dispatchers.IO) {
            val result =
                repository.getEndBookChannelDetails(serverData, bookId, channelId, schemeId, lastListIndex, skip, skipBooks)
            when (result) {
                is RequestResult.Success -> {
                    // Runs before caching and posting, so both the cached page and the observers
                    // get books on which parsedSendId has already been called.
                    result.value?.bookList?.forEach {
                        it.books.forEach { it1 ->
                            it1.parsedSendId()
                        }
                    }
                    // A null page is posted as Success but is never cached.
                    result.value?.let {
                        CacheManager.saveToTmpDiskCache(getChannelCacheKey(channelId, skip), it)
                    }
                    channelPageLiveData.postValue(ViewResult.Success(result.value))
                }

                is RequestResult.Error -> {
                    channelPageLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

    /**
     * With no stored record, reading starts at chapter 0, page 0; otherwise it resumes at the
     * stored chapter and page index.
     */
    fun startRead(bookId: String, bookName: String) {
        launchOnIO {
            val readRecordEntity = ReadBookDataManager.getReadRecordFromDB(bookId)
            val readIntentionData =
                if (readRecordEntity != null) ReadIntentionData(bookId, bookName, readRecordEntity.chapterIndex, readRecordEntity.chapterPageIndex) else ReadIntentionData(
                    bookId,
                    bookName,
                    0,
                    0
                )
            readIntentionLiveData.postValue(readIntentionData)
        }
    }

    fun refreshReadRecordEntityWithBookId(bookId: String) {
        // Blank ids are ignored, so no state is stored and nothing is posted for them.
        if (bookId.isNotBlank()) {
            launchOnIO {
                val readRecordEntity = ReadBookDataManager.getReadRecordFromDB(bookId)
                bookReadState.put(bookId, readRecordEntity != null)
                // The id is posted after the map is updated, so an observer that calls isBookRead
                // for it sees the new value.
                bookIdLiveData.postValue(bookId)
            }
        }
    }


    /**
     * For example, channel 5 with skip 2 gives "EndBookRecommendViewModel-5-2"; saving, reading
     * and clearing all use this same key.
     */
    private fun getChannelCacheKey(channelId: Int, skip: Int): String {
        return "EndBookRecommendViewModel-$channelId-$skip"
    }

    /**
     * There are four cases: a channel not yet in channelIds, or any reset, fetches with skipBooks
     * forced to 0; isLoading fetches with the given skipBooks; otherwise the cache is tried first
     * and the network is used only on a miss.
     */
    fun getEndChannelDetails(serverData: String, bookId: String, channelId: Int, schemeId: Int, lastListIndex: Int, reset: Boolean = false, skip: Int = 0, skipBooks: Int = 0) {
        launchOnIO {
            // channelIds is shared through AppBizDataManager, so a channel marked here
            // counts as already requested for every instance of this ViewModel.
            if (!AppBizDataManager.channelIds.contains(channelId)) {
                AppBizDataManager.channelIds.add(channelId)
                isLoading = true
                getEndChannelDetailsFromNetwork(serverData, bookId, channelId, schemeId, skip, lastListIndex, 0)
            } else if (reset) {
                isLoading = true
                getEndChannelDetailsFromNetwork(serverData, bookId, channelId, schemeId, skip, lastListIndex, 0)
            } else if (isLoading) {
                getEndChannelDetailsFromNetwork(serverData, bookId, channelId, schemeId, skip, lastListIndex, skipBooks)
            } else {
                val channelCache = withContext(Dispatchers.IO) {
                    val json = getChannelCacheKey(channelId, skip)
                    // Any exception while reading or parsing the cached JSON is treated as a cache
                    // miss.
                    try {
                        CacheManager.getTmpDiskCache().getString(json)
                            ?.let {
                                Gson().fromJson<BookstoreChannelPage>(
                                    it,
                                    object : TypeToken<BookstoreChannelPage>() {}.type
                                )
                            }
                    } catch (exception: Exception) {
                        null
                    }
                }
                if (channelCache != null) {
                    isLoading = false
                    channelPageLiveData.postValue(ViewResult.Success(channelCache))
                    return@launchOnIO
                }
                isLoading = true
                // The stale or unreadable entry is removed before fetching; a successful fetch
                // writes the key again.
                CacheManager.clearTmpDiskCache(getChannelCacheKey(channelId, skip))
                getEndChannelDetailsFromNetwork(serverData, bookId, channelId, schemeId, skip, lastListIndex, skipBooks)
            }
        }

    }

    private fun removeLoadingBookId(bookId: String) {
        synchronized(this) {
            loadingBookIds.remove(bookId)
        }
    }

    /**
     * Returns true only to the caller that actually adds the id, so a second concurrent request
     * for the same book skips the download.
     */
    private fun addLoadingBookId(bookId: String): Boolean {
        synchronized(this) {
            if (!loadingBookIds.contains(bookId)) {
                loadingBookIds.add(bookId)
                return true
            }
            return false
        }
    }

    private fun getDownloadFileKey(bookId: String, downloadUrl: String): String {
        // Files are named by the MD5 of the URL, so different URLs for one book get different
        // files; the book id is used only when the hash is null or blank.
        return CipherUtil.getStringMd5(downloadUrl)?.takeIf { it.isNotBlank() } ?: bookId
    }

    private fun getDownloadDir(): String {
        return BookChapterManager.getDownloadDir() + "/endBookRecommendDownload"
    }

    fun getChapterContent(bookId: String, downloadUrl: String) {
        launchOnIO {
            // Blank input still posts a result with empty content, so the observer is not left
            // waiting.
            if (bookId.isBlank() || downloadUrl.isBlank()) {
                chapterParseLiveData.postValue(LocalEndBookRecommendChapterParseResult(bookId, ""))
                return@launchOnIO
            }
            val downloadDir = getDownloadDir()
            val fileKey = getDownloadFileKey(bookId, downloadUrl)
            val txtFile = File("$downloadDir/$fileKey.txt")

            // 如果文件不存在，需要下载
            if (!txtFile.exists()) {
                val zipFilePath = "$downloadDir/$fileKey.zip"

                try {
                    // If another call is already downloading this book, nothing is fetched here
                    // and the check below may find no text file yet, which posts empty content.
                    if (addLoadingBookId(bookId)) {
                        // 下载 zip 文件
                        val downloadResult = ReaderHttpRequest.downloadFile(
                            downloadUrl = downloadUrl,
                            savedFilePath = zipFilePath
                        )

                        if (downloadResult) {
                            // 解压 zip 文件
                            val extractedTxtPath = BookChapterManager.extractGifFromZip(zipFilePath, fileKey)
                            // Only a blank result is checked; content is then read from txtFile,
                            // not from the returned path.
                            if (extractedTxtPath.isNullOrBlank()) {
                                // 解压失败，删除 zip 文件
                                File(zipFilePath).delete()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // 清理可能创建的 zip 文件
                    runCatching {
                        File(zipFilePath).delete()
                    }
                } finally {
                    removeLoadingBookId(bookId)
                }
            }
            // 读取文件内容
            val content = if (txtFile.exists()) {
                BookChapterManager.readChapterText(txtFile.absolutePath)
            } else {
                ""
            }
            chapterParseLiveData.postValue(
                LocalEndBookRecommendChapterParseResult(
                    bookId,
                    content
                )
            )
        }
    }

    fun getBookstoreTypeItemRefresh(
        extData: String,
        channelId: Int,
        schemeId: Int,
        listId: Int,
        listIndex: Int,
        skipBooks: Int,
        take: Int,
        itemType: Int,
    ) {
        launchOnIO {
            // A failed request falls into the empty Error branch, so observers get no update at
            // all.
            val result = repository.getBookstoreRefresh(extData, channelId, schemeId, listId, listIndex, skipBooks, take, 1)
            when (result) {
                is RequestResult.Success -> {
                    // A successful response with no value or no item also posts nothing.
                    val list = result.value ?: return@launchOnIO
                    val item = list.item ?: return@launchOnIO
                    item.books.forEach {
                        it.parsedSendId()
                    }
                    // listIndex and itemType are echoed from the arguments, while skipBooks is
                    // taken from the response rather than from the argument passed in.
                    typeRefreshLiveData.postValue(
                        LocalBookstoreTypeRefreshData(
                            listIndex,
                            itemType,
                            list.skipBooks,
                            item.header,
                            item.books,
                            item.tagList,
                            item.banner
                        )
                    )
                }

                is RequestResult.Error -> {

                }
            }
        }
    }

    fun getAllReadRecordEntity() {
        launchOnIO {
            val allReadRecord = ReadBookDataManager.getAllReadRecordFromDB()
            // The map is rebuilt only when the database returns at least one record; a null or
            // empty result keeps the old entries. A rebuild also drops false entries stored by
            // refreshReadRecordEntityWithBookId.
            if (!allReadRecord.isNullOrEmpty()) {
                bookReadState.clear()
                allReadRecord.forEach { record ->
                    bookReadState.put(record.bookId, true)
                }
            }
        }
    }
}
