/*
 * Loads the preview chapter for a recommended book, reports whether a book is on the shelf or has
 * been read, and adds books to the shelf, with every job run in an IO coroutine and its result
 * posted to LiveData. For a chapter, the zip at the download URL is saved into a cache folder
 * under a name hashed from the URL and extracted, and the matching txt file is read. A cached txt
 * file skips the download. A lock-guarded list of book ids keeps two calls for the same book from
 * downloading at the same time.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.LocalBookStatus
import com.tormelin.ereader.model.LocalEndBookRecommendChapterParseResult
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import java.io.File

/**
 * 书架推荐 ViewModel
 *
 * 职责：
 * - 管理推荐所需的 LiveData
 * - 按下载链接哈希名将推荐章节缓存为 txt/zip，避免重复下载
 * - 加入书架
 */
class BookshelfRecommendViewModel : BaseViewModel() {

    /**
     * Ids of books whose chapter download is running; it is read and changed only inside
     * synchronized(this).
     */
    private val processingBookIds = arrayListOf<String>()

    /** 书架图书列表 */
    val bookshelfBooks: LiveData<ArrayList<BookshelfBook>> = BookshelfRepository.getInstance().getBookshelfBooks()

    /** 加入书架的图书ID */
    val addToBookshelfLiveData by lazy { MutableLiveData<String>() }

    /** 阅读意向 */
    val readIntentionLiveData by lazy { MutableLiveData<ReadIntentionData>() }


    /** 图书状态（是否在书架、是否看过） */
    val bookStatusLiveData by lazy { MutableLiveData<LocalBookStatus>() }

    private fun removeProcessingBook(bookId: String) {
        synchronized(this) {
            processingBookIds.remove(bookId)
        }
    }


    /**
     * The MD5 of the URL is the key, so the same URL maps to the same cache file. If the hash is
     * null or blank, the book id is used instead.
     */
    private fun buildFileKey(bookId: String, downloadUrl: String): String {
        return CipherUtil.getStringMd5(downloadUrl)?.takeIf { it.isNotBlank() } ?: bookId
    }

    private fun getDownloadDir(): String {
        return BookChapterManager.getDownloadDir() + "/endBookRecommendDownload"
    }

    /**
     * The check and the add run under one lock, so only the first of two racing calls for a book
     * gets true.
     */
    private fun tryMarkProcessing(bookId: String): Boolean {
        synchronized(this) {
            return if (!processingBookIds.contains(bookId)) {
                processingBookIds.add(bookId)
                true
            } else {
                false
            }
        }
    }

    /**
     * The result always comes out on unPeekResultLiveData, with empty content when no chapter file
     * can be read.
     */
    fun getChapterContent(bookId: String, downloadUrl: String) {
        launchOnIO {
            // Blank input still posts a result, so the observer is never left waiting.
            if (bookId.isBlank() || downloadUrl.isBlank()) {
                unPeekResultLiveData.postValue(
                    LocalEndBookRecommendChapterParseResult(
                        bookId = bookId,
                        content = ""
                    )
                )
                return@launchOnIO
            }

            val dir = getDownloadDir()
            val key = buildFileKey(bookId, downloadUrl)
            val file = File("$dir/$key.txt")
            // A txt file that already exists is a cache hit, and no download happens.
            if (!file.exists()) {
                val zipPath = "$dir/$key.zip"
                try {
                    // If the book is already marked, the download is skipped and the code goes on
                    // to read whatever file exists.
                    if (tryMarkProcessing(bookId)) {
                        try {
                            val isSuccess = ReaderHttpRequest.downloadFileSafe(
                                downloadUrl = downloadUrl,
                                savedFilePath = zipPath,
                                false
                            )
                            if (isSuccess) {
                                val path = BookChapterManager.extractGifFromZip(zipPath, key)
                                // An extraction that gives no path leaves no useful zip, so the
                                // downloaded archive is deleted.
                                if (path.isNullOrBlank()) {
                                    val zip = File(zipPath)
                                    zip.delete()
                                }
                            }
                        } catch (e: Exception) {
                            // Download or extraction errors are swallowed after the zip is cleaned
                            // up. A failed delete is caught too, so the result is still posted.
                            runCatching {
                                File(zipPath).delete()
                            }
                        }
                    }
                } finally {
                    removeProcessingBook(bookId)
                }
            }
            // File existence is checked again because the download step above may have just
            // created the file.
            val content = if (file.exists()) {
                BookChapterManager.readChapterText(file.absolutePath)
            } else {
                ""
            }
            unPeekResultLiveData.postValue(
                LocalEndBookRecommendChapterParseResult(
                    bookId = bookId,
                    content = content
                )
            )
        }
    }

    /**
     * 推荐章节解析结果（一次性事件）
     */
    val unPeekResultLiveData by lazy { MutableUnPeekLiveData<LocalEndBookRecommendChapterParseResult>() }

    fun checkLocalBookStatus(bookId: String) {
        launchOnIO {
            // A book counts as viewed when a read record for it exists in the database.
            val isViewed = ReadBookDataManager.getReadRecordFromDB(bookId) != null
            val inShelf = AppBizDataManager.isInBookshelf(bookId)
            bookStatusLiveData.postValue(LocalBookStatus(bookId, inShelf, isViewed))
        }
    }


    /**
     * 加入书架
     *
     * @param bookId 图书ID
     * @param chapterIdFromServer 服务端返回的章节ID
     */
    fun addToBookshelf(bookId: String, chapterIdFromServer: String) {
        launchOnIO {
            val addResult = BookshelfRepository.getInstance().addBook(bookId, chapterIdFromServer)
            // Only a successful add posts the book id. A failure posts nothing.
            if (addResult is RequestResult.Success) {
                addToBookshelfLiveData.postValue(bookId)
            }
        }
    }


}
