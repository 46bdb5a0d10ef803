/*
 * Backs a book detail screen: most public methods launch background work through launchOnIO and
 * read the local read-record database, preferences or a repository. They post the outcome to one
 * of the lazily created MutableUnPeekLiveData fields the screen observes, so callers must observe
 * those fields. Nothing is returned to them directly. Network calls return RequestResult, which is
 * mapped to ViewResult or to local result objects that carry back the list index and position the
 * caller passed in. Chapter previews are downloaded as zip files into one shared directory and
 * read from a cached text file, with a locked list of book ids letting only one download per book
 * run at a time.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import com.tormelin.component.emoji.EmojiManager
import com.tormelin.ereader.ReaderConstants
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.model.BookDetailPage
import com.tormelin.ereader.model.BookReportPage
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.LocalBookDetailChapterParseResult
import com.tormelin.ereader.model.LocalBookDetailRefreshPageResult
import com.tormelin.ereader.model.LocalBookDetailReportCommentResult
import com.tormelin.ereader.model.LocalBookDetailSupportCommentResult
import com.tormelin.ereader.model.LocalBookStatus
import com.tormelin.ereader.model.LocalReportCommentResult
import com.tormelin.ereader.model.LocalSupportCommentResult
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import java.io.File

class BookDetailViewModel : BaseViewModel() {

    /**
     * Used by the report-reason, detail and change-books calls; bookRepository below is a separate
     * lazy BookRepository instance, used in this class only by buyFullBook.
     */
    private val repository by lazy { BookRepository() }
    val commentRepository by lazy { CommentRepository() }
    val bookRepository by lazy { BookRepository() }

    /**
     * Carries the book and the chapter and page to open; filled only by startRead.
     */
    val readIntentionLiveData by lazy { MutableUnPeekLiveData<ReadIntentionData>() }
    val rewardGuideLiveData by lazy { MutableUnPeekLiveData<Boolean>() }
    val chapterParseLiveData by lazy { MutableUnPeekLiveData<LocalBookDetailChapterParseResult>() }
    val localBookStatusLiveData by lazy { MutableUnPeekLiveData<LocalBookStatus>() }
    /**
     * Receives the chapter id chosen by getBulkBuyChapterId, which is never empty because of its
     * "0" fallback.
     */
    val bulkBuyChapterIdLiveData by lazy { MutableUnPeekLiveData<String>() }

    /**
     * Each of these results wraps the per-comment or per-list outcome together with the listIndex
     * the caller passed, handed back unchanged.
     */
    val reportCommentResultLiveData by lazy { MutableUnPeekLiveData<LocalBookDetailReportCommentResult>() }
    val supportCommentResultLiveData by lazy { MutableUnPeekLiveData<LocalBookDetailSupportCommentResult>() }
    val refreshPageLiveData by lazy { MutableUnPeekLiveData<LocalBookDetailRefreshPageResult>() }

    //网络业务数据
    val buyFullBookLiveData by lazy { MutableUnPeekLiveData<ViewResult<FullBook>>() }
    val reportBookLiveData by lazy { MutableUnPeekLiveData<ViewResult<BookReportPage>>() }
    val bookDetailLiveData by lazy { MutableUnPeekLiveData<ViewResult<BookDetailPage>>() }
    val addToBookshelfLiveData by lazy { MutableUnPeekLiveData<String>() }

    /**
     * Obtained once when the view model is built, not lazily, from the BookshelfRepository
     * singleton.
     */
    val historyLiveData: LiveData<ArrayList<BookshelfBook>> = BookshelfRepository.getInstance().getBookshelfBooks()

    /**
     * Resumes from the stored chapterIndex and chapterPageIndex when a read record exists for
     * bookId, else from chapter 0, page 0; the choice is posted to readIntentionLiveData rather
     * than returned.
     */
    fun startRead(bookId: String, bookName: String) {
        launchOnIO {
            //先判断有无阅读进度
            val readRecordEntity = ReadBookDataManager.getReadRecordFromDB(bookId)
            readIntentionLiveData.postValue(
                if (readRecordEntity != null) {
                    ReadIntentionData(
                        bookId,
                        bookName,
                        readRecordEntity.chapterIndex,
                        readRecordEntity.chapterPageIndex
                    )
                } else {
                    ReadIntentionData(bookId, bookName, 0, 0)
                }
            )
        }
    }

    //书籍章节解析
    private val downloadingBookIds = ArrayList<String>()

    /**
     * Releases the claim taken by tryAddDownloadingBook, locking on the same monitor (the view
     * model itself) so both see one consistent list; removing an id that is absent changes
     * nothing.
     */
    fun removeDownloadingBook(bookId: String) {
        synchronized(this) {
            downloadingBookIds.remove(bookId)
        }
    }

    /**
     * Names the cached files after the string CipherUtil.getStringMd5 returns for the URL, so a
     * changed URL for the same book gets new files; if that string is null or blank, the book id
     * is used, e.g. bookId "42" gives 42.txt and 42.zip.
     */
    fun getChapterFileKey(bookId: String, downloadUrl: String): String {
        val md5 = CipherUtil.getStringMd5(downloadUrl)
        return md5?.takeIf { it.isNotBlank() } ?: bookId
    }

    /**
     * All preview zips and texts share this subdirectory of BookChapterManager's download
     * directory.
     */
    fun getEndBookRecommendDir(): String {
        return BookChapterManager.getDownloadDir() + "/endBookRecommendDownload"
    }

    /**
     * Posts the chapter text for bookId, downloading only when the cached text file is missing; an
     * empty description is posted whenever no text could be obtained.
     */
    fun getChapterContent(bookId: String, downloadUrl: String) {
        launchOnIO {
            // Blank inputs can form neither a file key nor a download, so an empty result is
            // posted at once.
            if (bookId.isBlank() || downloadUrl.isBlank()) {
                chapterParseLiveData.postValue(LocalBookDetailChapterParseResult(bookId, ""))
                return@launchOnIO
            }
            val saveDir = getEndBookRecommendDir()
            val saveFileName = getChapterFileKey(bookId, downloadUrl)
            val txtFile = File("$saveDir/$saveFileName.txt")
            // An existing .txt file is a cache hit and nothing is downloaded.
            if (!txtFile.exists()) {
                val saveZipPath = "$saveDir/$saveFileName.zip"
                try {
                    // Only the caller that claims bookId downloads; a concurrent call for the same
                    // book skips the download and, unless the text file already exists, posts an
                    // empty description.
                    if (tryAddDownloadingBook(bookId)) {
                        val downloadResult = ReaderHttpRequest.downloadFileSafe(
                            downloadUrl = downloadUrl,
                            savedFilePath = saveZipPath
                        )
                        if (downloadResult) {
                            // Gets the zip path and the same file key; a null or blank return
                            // counts as failure and removes the zip, while on success the zip is
                            // left in place.
                            val extractResult = BookChapterManager.extractGifFromZip(saveZipPath, saveFileName)
                            if (extractResult.isNullOrBlank()) File(saveZipPath).delete()
                        }
                    }
                } catch (e: Exception) {
                    // A failed download or extraction must not leave a partial zip behind;
                    // runCatching keeps a failing delete from escaping the handler.
                    runCatching { File(saveZipPath).delete() }
                } finally {
                    // Releases the download claim whether the download succeeded, failed or threw.
                    removeDownloadingBook(bookId)
                }
            }
            // Existence is checked again because the download above may have just produced the
            // file.
            val chapterDesc = if (txtFile.exists()) {
                BookChapterManager.readChapterText(txtFile.absolutePath)
            } else {
                ""
            }
            chapterParseLiveData.postValue(LocalBookDetailChapterParseResult(bookId, chapterDesc))
        }
    }

    /**
     * Picks the chapter a bulk purchase starts from: the read record's chapterId when present and
     * non-empty, else serverChapterId, else "0". E.g. no record and serverChapterId "" give "0"; a
     * record with chapterId "17" wins over any server value.
     */
    fun getBulkBuyChapterId(bookId: String, serverChapterId: String) {
        launchOnIO {
            val readRecordEntity = ReadBookDataManager.getReadRecordFromDB(bookId)
            val chapterId = if (readRecordEntity != null) readRecordEntity.chapterId else null
            val resultChapterId = if (!chapterId.isNullOrEmpty()) chapterId else serverChapterId
            val finalChapterId = if (resultChapterId.isNotEmpty()) resultChapterId else "0"
            bulkBuyChapterIdLiveData.postValue(finalChapterId)
        }
    }

    /**
     * A blank id launches nothing and posts nothing, so observers get no error for it.
     */
    fun getBookReportReasonList(bookId: String) {
        if (bookId.isBlank()) return
        launchOnIO {
            when (val result = repository.getBookReportReasonList(bookId)) {
                is RequestResult.Success -> {
                    reportBookLiveData.postValue(ViewResult.Success(result.value))
                }
                is RequestResult.Error -> {
                    reportBookLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

    fun getBookDetail(bookId: String) {
        launchOnIO {
            when (val result = repository.getBookDetail(bookId)) {
                is RequestResult.Success -> {
                    // A Success whose content lacks a bookId is treated as an error and posted
                    // with a null exception.
                    if (result.value?.content?.bookId.isNullOrBlank()) {
                        bookDetailLiveData.postValue(ViewResult.Error(null))
                        return@launchOnIO
                    }

                    // Process comments emojis
                    result.value?.cellList?.forEach { cell ->
                        val comments = cell.bookDetailComment?.commentList ?: ArrayList()
                        // Text size and the EmojiManager are fetched per cell, and each comment's
                        // emojiContent is filled before the page is posted; cells without
                        // bookDetailComment fall back to an empty list and are skipped.
                        val textSize = ReaderConstants.textSizePx
                        val emojiManager =
                            EmojiManager.getInstance(
                                CDApplication.appContext
                            )
                        for (commentContent in comments) {
                            commentContent.emojiContent =
                                emojiManager.parseEmoji(commentContent.content, textSize)
                        }
                    }

                    // Parse send IDs
                    result.value?.cellList?.forEach { cell ->
                        cell.authorBooks?.parsedSendId()
                        // parsedSendId is called on each author-book group and each recommended
                        // book before posting, as bookDetailChangeBooks also does for the books it
                        // fetches.
                        cell.recommendBooks?.forEach { it.parsedSendId() }
                    }
                    bookDetailLiveData.postValue(ViewResult.Success(result.value))
                }
                is RequestResult.Error -> {
                    bookDetailLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

    /**
     * Sends a support or unsupport for commentId and posts a LocalSupportCommentResult with the
     * success flag, the requested isSupport, commentId and position, wrapped with listIndex; both
     * branches post, so the screen hears back either way.
     */
    fun commitSupport(listIndex: Int, commentId: String, isSupport: Boolean, position: Int) {
        launchOnIO {
            val result = commentRepository.supportComment(commentId, isSupport)
            when (result) {
                is RequestResult.Success -> {
                    val supportResult =
                        LocalSupportCommentResult(
                            true,
                            isSupport,
                            commentId,
                            position
                        )
                    // The server's description replaces the default message only when it is not
                    // blank.
                    result.description?.let {
                        if (it.isNotBlank()) {
                            supportResult.message = it
                        }
                    }

                    supportCommentResultLiveData.postValue(
                        LocalBookDetailSupportCommentResult(
                            supportResult,
                            listIndex
                        )
                    )
                }
                is RequestResult.Error -> {
                    val supportResult =
                        LocalSupportCommentResult(
                            false,
                            isSupport,
                            commentId,
                            position
                        )
                    // On failure the exception's message is used when non-empty; otherwise the
                    // message keeps whatever LocalSupportCommentResult holds by default.
                    result.exception?.let {
                        val msg = it.message
                        if (!msg.isNullOrEmpty()) {
                            supportResult.message = msg
                        }
                    }

                    supportCommentResultLiveData.postValue(
                        LocalBookDetailSupportCommentResult(
                            supportResult,
                            listIndex
                        )
                    )
                }
            }
        }
    }

    /**
     * Same flow as commitSupport, but for reporting: success or failure, a
     * LocalReportCommentResult is posted, its message taken from a non-blank description or a
     * non-empty exception message.
     */
    fun commitReport(listIndex: Int, commentId: String, position: Int) {
        launchOnIO {
            when (val result = commentRepository.reportComment(commentId)) {
                is RequestResult.Success -> {
                    val reportResult = LocalReportCommentResult(true, commentId, position)
                    result.description?.let {
                        if (it.isNotBlank()) {
                            reportResult.message = it
                        }
                    }
                    reportCommentResultLiveData.postValue(
                        LocalBookDetailReportCommentResult(
                            reportResult,
                            listIndex
                        )
                    )
                }
                is RequestResult.Error -> {
                    val reportResult = LocalReportCommentResult(false, commentId, position)
                    result.exception?.let {
                        val msg = it.message
                        if (!msg.isNullOrEmpty()) {
                            reportResult.message = msg
                        }
                    }
                    reportCommentResultLiveData.postValue(
                        LocalBookDetailReportCommentResult(
                            reportResult,
                            listIndex
                        )
                    )
                }
            }
        }
    }

    /**
     * Posts true while the hasShownRewardGuide flag is unset, then sets the flag, so later calls
     * post nothing.
     */
    fun checkShowRewardGuide() {
        launchOnIO {
            val prefs = AppPreferencesHelper.getSettingsPrefs()
            val hasShownRewardGuide = prefs.getBoolean("hasShownRewardGuide", false)
            if (!hasShownRewardGuide) {
                rewardGuideLiveData.postValue(true)
                AppPreferencesHelper.getSettingsPrefs().putBoolean("hasShownRewardGuide", true)
            }
        }
    }

    /**
     * Posts whether AppBizDataManager reports bookId as on the bookshelf and whether a read record
     * exists for it.
     */
    fun checkLocalBookStatus(bookId: String) {
        launchOnIO {
            val readRecordEntity = ReadBookDataManager.getReadRecordFromDB(bookId)
            // Shelf state and read history are sent in one object so the screen updates both
            // together.
            val isBuy = AppBizDataManager.isInBookshelf(bookId)
            localBookStatusLiveData.postValue(
                LocalBookStatus(
                    bookId = bookId,
                    inBookshelf = isBuy,
                    hasReadRecord = readRecordEntity != null
                )
            )
        }
    }

    /**
     * Only fullBook.bookId is sent to the server.
     */
    fun buyFullBook(fullBook: FullBook) {
        launchOnIO {
            when (val result = bookRepository.buyFullBook(fullBook.bookId)) {
                is RequestResult.Success -> {
                    // The account's balance is refreshed (as after a bulk buy) before the FullBook
                    // that was passed in is posted back, not data from the response.
                    UserRepository.getInstance().autoLogin()
                    buyFullBookLiveData.postValue(ViewResult.Success(fullBook))
                }
                is RequestResult.Error -> {
                    // Failures post the request's exception and skip the autoLogin refresh.
                    buyFullBookLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

    /**
     * Fetches another batch of recommended books, passing skipBooks through to the repository;
     * listIndex is handed back unchanged in LocalBookDetailRefreshPageResult.
     */
    fun bookDetailChangeBooks(
        channelId: Int,
        schemeId: Int,
        listId: Int,
        bookId: String,
        skipBooks: Int,
        listIndex: Int
    ) {
        launchOnIO {
            when (val result =
                repository.bookDetailChangeBooks(channelId, schemeId, listId, bookId, skipBooks)) {
                is RequestResult.Success -> {
                    // A null value and any Error post nothing, so the observer gets no failure
                    // signal and nothing changes.
                    result.value?.let {
                        it.item.recommendBooks.forEach { book -> book.parsedSendId() }
                        refreshPageLiveData.postValue(LocalBookDetailRefreshPageResult(it, listIndex))
                    }
                }
                is RequestResult.Error -> {
                }
            }
        }
    }

    /**
     * Adds bookId through BookshelfRepository; only a Success posts, with the book id, so failures
     * are silent to observers.
     */
    fun addToBookshelf(bookId: String, chapterIdFromServer: String) {
        launchOnIO {
            // the chapter of the book's read record when it has one, else the server's
            val chapterId = ReadBookDataManager.getReadRecordFromDB(bookId)?.chapterId?.takeIf { it.isNotEmpty() } ?: chapterIdFromServer
            val result = BookshelfRepository.getInstance().addBook(bookId, chapterId)
            if (result is RequestResult.Success) {
                addToBookshelfLiveData.postValue(bookId)
            }
        }
    }

    /**
     * Checks and claims bookId under one lock, so of two concurrent callers for the same book only
     * one gets true; that caller owns the download, and the id stays listed until
     * removeDownloadingBook.
     */
    fun tryAddDownloadingBook(bookId: String): Boolean {
        synchronized(this){
            if (!downloadingBookIds.contains(bookId)) {
                downloadingBookIds.add(bookId)
                return true
            }
            return false
        }
    }
}
