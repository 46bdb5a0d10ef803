/*
 * Loads a book's chapter list and chapter content for the reader pages, working with a base loader
 * it extends. Chapter metadata is fetched from the network in pages of 50 entries and passed to
 * the callback. Free chapters are downloaded as files. Paid chapters are either bought and then
 * downloaded, or shown as a cached or fetched preview. The navigation overrides launch coroutines
 * on a main-thread scope; they do their network and file work on the IO dispatcher and then hand
 * over to the base class. The loadingIndexes list, guarded by a lock on the instance, keeps two
 * coroutines from downloading the same chapter at once, and closeBook cancels every pending load.
 */
package com.tormelin.ereader.readerengine.page

import android.content.Context
import android.util.Log
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.readerengine.core.TxtFileReader
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.util.AppBizUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * Page loader that decides, per chapter, whether to download, buy or preview it before the base
 * class lays out its pages.
 */
class PageLoaderDefault(
    context: Context,
    pageView: PageView,
    book: ReadPageBookInfo,
    callback: APageLoader.Callback
) : APageLoader(context, pageView, book, callback) {
    /**
     * The scope is built on first access; if no load ever ran, closeBook's access creates it only
     * to cancel it.
     */
    val scopeLazy = lazy {
        CoroutineUtil.mainCoroutineScope()
    }

    val repositoryLazy = lazy {
        BookRepository()
    }

    val scope: CoroutineScope
        get() = scopeLazy.value
    val repository: BookRepository
        get() = repositoryLazy.value

    /**
     * When the saved chapter is already known, positioning happens synchronously; otherwise the
     * 50-entry page holding that index is fetched first and positioning waits for it.
     */
    override fun startLoad() {
        val currentChapter = bookInfo.getChapterByChapterIndex(bookInfo.currentChapterIndex)
        if (currentChapter != null) {
            isChapterListPrepared = true
            setPagePosition(bookInfo.currentChapterIndex, bookInfo.currentChapterPageIndex)
        } else {
            scope.launch {
                try {
                    val list = loadChapterInfoList(bookInfo.currentChapterIndex)
                    // An empty list means the request failed or returned nothing, so the reader
                    // gets the chapter-list error instead of a position; exceptions are only
                    // printed.
                    if (list.isNotEmpty()) {
                        isChapterListPrepared = true
                        callback.onChaptersLoaded(list)
                        setPagePosition(bookInfo.currentChapterIndex, bookInfo.currentChapterPageIndex)
                    } else
                        onChapterError(CDApplication.context.getString(R.string.load_chapter_list_error))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Makes sure the previous chapter is available without auto-buying. The base call sits outside
     * the try, so it runs even when the download fails.
     */
    override fun loadPrevChapter() {
        scope.launch {
            try {
                // At chapter 0 this gives -1, so nothing is fetched, but the base call still runs.
                val chapterIndex = this@PageLoaderDefault.chapterIndex - 1
                if (chapterIndex >= 0) {
                    checkAndDownloadChapter(chapterIndex, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.loadPrevChapter()
        }
    }

    /**
     * Preloads up to five chapters after the current one. Only the immediately next chapter gets
     * the full purchase decision; the later ones are fetched without auto-buy.
     */
    override fun loadNextChapter() {
        scope.launch {
            try {
                if (this@PageLoaderDefault.chapterIndex + 1 < bookInfo.chapterCount) {
                    var chapterIndex = this@PageLoaderDefault.chapterIndex + 1
                    // With chapterIndex 10 and chapterCount 100, lastIndex is 15 and the inclusive
                    // loop covers indexes 11 to 15.
                    val lastIndex = min(this@PageLoaderDefault.chapterIndex + 5, bookInfo.chapterCount)
                    while (chapterIndex <= lastIndex) {
                        var nextChapter = bookInfo.getChapterByChapterIndex(chapterIndex)
                        if (nextChapter == null) {
                            // An unknown chapter triggers a fetch of its 50-entry page. The
                            // re-lookup below finds the chapter only if onChaptersLoaded stored
                            // the list in bookInfo.
                            val chapterInfos = loadChapterInfoList(chapterIndex)
                            withContext(Dispatchers.Main) {
                                if (chapterInfos.isNotEmpty()) {
                                    callback.onChaptersLoaded(chapterInfos)
                                }
                            }
                            nextChapter = bookInfo.getChapterByChapterIndex(chapterIndex)
                        }
                        if (nextChapter != null) {
                            // The next chapter is downloaded without auto-buy when it already has
                            // a file, a valid purchase, is free, or costs "0" coins. A full-price
                            // book shows its preview instead. Any other book asks for auto-buy.
                            if (chapterIndex == this@PageLoaderDefault.chapterIndex + 1) {
                                val currentChapterInfo =
                                    bookInfo.getChapterByChapterIndex(chapterIndex)
                                if (currentChapterInfo == null) {
                                    checkAndDownloadChapter(chapterIndex, false)
                                } else if (
                                    BookChapterManager.hasChapterFile(bookInfo.id, currentChapterInfo.chapter.id) ||
                                    BookChapterManager.isChapterValid(
                                        bookInfo.id,
                                        currentChapterInfo.chapter.id
                                    ) ||
                                    currentChapterInfo.isFree || "0".equals(currentChapterInfo.chapter.coin)
                                ) {
                                    checkAndDownloadChapter(chapterIndex, false)
                                } else if (bookInfo.isFullBook()) {
                                    withContext(Dispatchers.Main) {
                                        callback.setChapterPreviewContentByChapterIndex(
                                            currentChapterInfo.chapterIndex,
                                            currentChapterInfo.chapter
                                        )
                                    }
                                    // a locked chapter of a full-price book ends the preloading
                                    break
                                } else {
                                    // Auto-buy is requested unless the chapter's lockType equals
                                    // 1.
                                    checkAndDownloadChapter(
                                        chapterIndex,
                                        currentChapterInfo.chapter.lockType != 1
                                    )
                                }
                            } else {
                                checkAndDownloadChapter(chapterIndex, false)
                            }
                        } else if (chapterIndex == bookInfo.currentChapterIndex) {
                            withContext(Dispatchers.Main) {
                                onChapterError(CDApplication.context.getString(R.string.load_chapter_list_error))
                            }
                        }
                        chapterIndex++
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after the whole preload, whether it finished, stopped at a locked chapter or
            // threw.
            super.loadNextChapter()
        }
    }

    /**
     * The current chapter is the one place that always asks for auto-buy; isManualBuy can still
     * turn this into a preview.
     */
    override fun loadCurrentChapter() {
        scope.launch {
            try {
                checkAndDownloadChapter(chapterIndex, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.loadCurrentChapter()
        }
    }

    /**
     * A paid chapter that only has a cached preview also counts as loaded, so the error check in
     * checkAndDownloadChapter stays quiet for it.
     */
    override fun isChapterLoaded(chapter: ReadPageChapterInfo): Boolean {
        return BookChapterManager.hasChapterFile(
            bookInfo.id,
            chapter.chapter.id
        ) || BookChapterManager.getChapterPreview(
            bookInfo.id,
            chapter.chapter.id
        ) != null
    }

    /**
     * Page numbers are 1-based. For chapterIndex 123: index = 2, page = 3, and the returned
     * entries are numbered 100, 101, and so on. The method never throws; a failed request or
     * exception gives an empty list.
     */
    suspend fun loadChapterInfoList(chapterIndex: Int): ArrayList<ReadPageChapterInfo> {
        return withContext(Dispatchers.IO) {
            try {
                val requestCount = 50
                val index = chapterIndex / requestCount
                val page = index + 1
                var chapterIndexBase = index * requestCount
                val result = repository.fetchChapterListPageFromNetwork(
                    bookInfo.id,
                    page,
                    requestCount
                )
                if (result is RequestResult.Success) {
                    // Watermarks are merged into bookInfo as a side effect, even though the
                    // chapters are only returned to the caller.
                    if (result.value?.watermarkList != null)
                        bookInfo.addNewWatermarkList(result.value.watermarkList)
                    val chapterInfos = arrayListOf<ReadPageChapterInfo>()
                    result.value?.chapterList?.forEach {
                        chapterInfos.add(
                            ReadPageChapterInfo(
                                bookInfo.id,
                                chapterIndexBase++,
                                it
                            )
                        )
                    }
                    chapterInfos
                } else {
                    arrayListOf()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                arrayListOf<ReadPageChapterInfo>()
            }
        }
    }

    /**
     * Indexes of chapters whose download is in progress. They are claimed and released only
     * through the two synchronized helpers below.
     */
    val loadingIndexes = arrayListOf<Int>()
    /**
     * Resolves one chapter to a readable state. It fetches missing metadata, downloads a free
     * file, marks an expired purchase, then either downloads, previews or buys. Every failure is
     * printed rather than thrown.
     */
    suspend fun checkAndDownloadChapter(chapterIndex: Int, autoBuy: Boolean) {
        withContext(Dispatchers.IO) {
            try {
                var chapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex)
                if (chapterInfo == null) {
                    val chapterInfos = loadChapterInfoList(chapterIndex)
                    withContext(Dispatchers.Main) {
                        if (chapterInfos.isNotEmpty()) {
                            callback.onChaptersLoaded(chapterInfos)
                        }
                    }
                    chapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex)
                }
                if (chapterInfo == null) {
                    if (chapterIndex == bookInfo.currentChapterIndex) {
                        withContext(Dispatchers.Main) {
                            onChapterError(CDApplication.context.getString(R.string.load_chapter_list_error))
                        }
                    }
                } else {
                    // A free chapter is downloaded only when no file exists and no other coroutine
                    // has claimed its index; otherwise nothing happens here.
                    if (chapterInfo.isFree) {
                        if (!BookChapterManager.hasChapterFile(
                                bookInfo.id,
                                chapterInfo.chapter.id
                            )
                            && addLoadingIndexIfAbsent(chapterInfo.chapterIndex)
                        ) {
                            // The chapter's relative url is joined to the book's normalBaseUrl.
                            val requestUrl = bookInfo.normalBaseUrl + chapterInfo.chapter.url
                            try {
                                repository.downloadChapterFile(
                                    requestUrl, bookInfo.id, chapterInfo.chapter.id
                                )
                            } finally {
                                // The claim is released whether the download returns normally
                                // or throws, so later attempts at that index can run again.
                                removeLoadingIndex(chapterInfo.chapterIndex)
                            }
                        }
                    } else {
                        //check chapter expired
                        val chapterEntity = BookChapterManager.findPurchasedChapter(
                            bookInfo.id, chapterInfo.chapter.id
                        )
                        // A purchase record that can expire and is no longer valid is marked
                        // expired before the branches below ask isChapterValid.
                        if (chapterEntity?.isCanBeExpiredChapter() == true && !chapterEntity.valid)
                            BookChapterManager.markChapterExpired(bookInfo.id, chapterInfo.chapter.id)

                        // A chapter with a file needs nothing. A chapter that is not valid, costs
                        // coins, and is either not auto-bought or set to manual buy goes to
                        // preview. Every other case, including valid or zero-coin chapters with no
                        // file, goes to buyOneChapter.
                        if (BookChapterManager.hasChapterFile(bookInfo.id, chapterInfo.chapter.id)) {
                            //already downloaded
                        } else if (!BookChapterManager.isChapterValid(bookInfo.id, chapterInfo.chapter.id)
                            && !chapterInfo.chapter.isCoinZero()
                            && (!autoBuy || !BookChapterManager.isManualBuy(bookInfo.id))
                        ) {
                            // Full-price books get their preview through the callback on the main
                            // thread, with no network call.
                            if (bookInfo.isFullBook()) {
                                withContext(Dispatchers.Main) {
                                    callback.setChapterPreviewContentByChapterIndex(
                                        chapterInfo.chapterIndex, chapterInfo.chapter
                                    )
                                }
                            } else {
                                //check preview info
                                val preview = BookChapterManager.getChapterPreview(
                                    bookInfo.id, chapterInfo.chapter.id
                                )
                                val currentUser = UserManager.getUser()
                                // A cached preview is reused only while the user's money and
                                // giftMoney still equal the values stored with it; a missing user
                                // or a changed balance forces a fresh request.
                                if (preview != null && currentUser != null &&
                                    preview.money == currentUser.money && preview.giftMoney == currentUser.giftMoney
                                ) {
                                    bookInfo.setChapterPreviewContentByChapterIndex(chapterIndex, preview)
                                } else {
                                    val result = repository.fetchChapterPreviewContentFromNetwork(
                                        bookInfo.id, chapterInfo.chapter.id
                                    )
                                    if (result is RequestResult.Success && result.value != null) {
                                        BookChapterManager.cacheChapterPreview(
                                            bookInfo.id, chapterInfo.chapter.id, result.value
                                        )
                                        bookInfo.setChapterPreviewContentByChapterIndex(
                                            chapterIndex, result.value
                                        )
                                    }
                                }
                            }
                        } else {
                            // Status codes decide the outcome. 10000 stores and downloads the
                            // chapter, 10011 or 10015 store the returned value as a preview, and
                            // any other code leaves the chapter as it was.
                            val result = repository.buyOneChapter(bookInfo.id, chapterInfo.chapter.id)
                            if (result is RequestResult.Success) {
                                if (result.statusCode == 10000) {
                                    // After a purchase the chapter is recorded locally, the user
                                    // and the purchased list are refreshed, and the stale preview
                                    // page is cleared before downloading from the returned URL.
                                    BookChapterManager.addPurchasedChapter(
                                        bookInfo.id,
                                        LocalPurchasedChapterInfo(chapterInfo.chapter.id, 0, true)
                                    )
                                    UserRepository.getInstance().autoLogin()
                                    repository.fetchPurchasedChapterInfoFromNetwork(bookInfo.id)
                                    bookInfo.getChapterByChapterId(chapterInfo.chapter.id)?.previewPage = null
                                    val value = result.value
                                    // Skipped when another coroutine already holds this index, so
                                    // that coroutine's download must supply the file.
                                    if (value != null && addLoadingIndexIfAbsent(chapterInfo.chapterIndex)) {
                                        try {
                                            repository.downloadChapterFile(
                                                value.downloadUrl, bookInfo.id, chapterInfo.chapter.id
                                            )
                                        } finally {
                                            removeLoadingIndex(chapterInfo.chapterIndex)
                                        }
                                    }
                                } else if (result.statusCode == 10011 || result.statusCode == 10015) {
                                    val value = result.value
                                    if (value != null) {
                                        // Both codes cache the preview; only 10015 also sets
                                        // isNewbieStatus on it.
                                        if (result.statusCode == 10015) {
                                            value.isNewbieStatus = true
                                        }
                                        BookChapterManager.cacheChapterPreview(
                                            bookInfo.id, chapterInfo.chapter.id, value
                                        )
                                        bookInfo.setChapterPreviewContentByChapterIndex(
                                            chapterIndex, value
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Whatever branch ran, a current chapter with neither a file nor a cached
                    // preview reports the content error.
                    if (!isChapterLoaded(chapterInfo)
                        && chapterIndex == bookInfo.currentChapterIndex
                    ) {
                        withContext(Dispatchers.Main) {
                            onChapterError(CDApplication.context.getString(R.string.load_chapter_content_error))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true only to the caller that inserted the index, which then owns the download until
     * removeLoadingIndex.
     */
    fun addLoadingIndexIfAbsent(index: Int): Boolean {
        synchronized(this) {
            if (!loadingIndexes.contains(index)) {
                loadingIndexes.add(index)
                return true
            }
        }
        return false
    }

    fun removeLoadingIndex(index: Int) {
        synchronized(this) {
            loadingIndexes.remove(index)
        }
    }

    /**
     * Returns the text of a downloaded chapter, or the preview text of a paid chapter without a
     * file. Otherwise it returns an empty string and sends a ChapterParseError tracking event.
     */
    override fun readChapterContent(chapter: ReadPageChapterInfo): String {
        try {
            if (BookChapterManager.hasChapterFile(bookInfo.id, chapter.chapter.id)) {
                // The charset index depends on the language setting and must be set before the
                // reader is created.
                if (CDConfigs.isChineseLanguage()) {
                    TxtFileReader.setDefaultCharsetIndex(3)
                } else {
                    TxtFileReader.setDefaultCharsetIndex(4)
                }
                val chapterFile = BookChapterManager
                    .getChapterFilePath(bookInfo.id, chapter.chapter.id)
                val reader = TxtFileReader(chapterFile, "r")
                // The reader is closed in finally, so a failed read does not leave the file open.
                val lines = try {
                    val length = reader.length()
                    reader.seek(0)
                    reader.readLines(0, length)
                } finally {
                    reader.close()
                }
                val stringBuilder = StringBuilder()
                // Lines are joined with nothing between them, exactly as readLines returned them.
                for (l in lines) {
                    stringBuilder.append(l)
                }
                return BookChapterManager.convertChinese(stringBuilder.toString())
            } else if (!chapter.isFree) {
                val preview =
                    BookChapterManager.getChapterPreview(bookInfo.id, chapter.chapter.id)
                // Carriage returns and tabs are stripped; a missing preview or a missing piece of
                // one gives an empty string.
                return preview?.previewInfo?.previewContent?.replace("\r", "")
                    ?.replace("\t", "") ?: ""
            }
        } catch (e: Exception) {
            // Any failure above is reported with its stack trace, together with the book id,
            // chapter id and index. A failure in reporting is ignored, and the chapter reads as
            // empty.
            try {
                val map = HashMap<String, Any?>()
                map["bizBookId"] = bookInfo.id
                map["bizChapterId"] = chapter.chapter.id
                map["bizChapterIndex"] = chapter.chapterIndex
                SensorsDataHelper.trackEvent(
                    "ChapterParseError",
                    Log.getStackTraceString(e),
                    "", "", chapter.toString(), map
                )
            } catch (e: Exception) {
                //ignore
            }
            e.printStackTrace()
            return ""
        }
        // Reached only for a free chapter with no file. The file at the expected path is read
        // anyway and its content sent with the event; any error is ignored.
        try {
            val filePath = BookChapterManager.getChapterFilePath(bookInfo.id, chapter.chapter.id)
            val fileContent = AppBizUtils.readDecryptedFile(filePath)
            val map = HashMap<String, Any?>()
            map["bizBookId"] = bookInfo.id
            map["bizChapterId"] = chapter.chapter.id
            map["bizChapterIndex"] = chapter.chapterIndex
            SensorsDataHelper.trackEvent(
                "ChapterParseError",
                "get Chapter content failed",
                fileContent, "", chapter.toString(), map
            )
        } catch (e: Exception) {
            //ignore
        }
        return ""
    }

    /**
     * The base class closes first, then the scope is cancelled. This stops pending loads, and any
     * later launch on this scope is cancelled immediately.
     */
    override fun closeBook() {
        super.closeBook()
        scope.cancel()
    }
}
