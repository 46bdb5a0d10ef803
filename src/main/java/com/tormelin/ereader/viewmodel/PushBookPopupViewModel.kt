/*
 * Holds three LiveData, each fed by its own call on an IO coroutine. loadPage posts Loading at
 * once and then the page or an error. changePushBook posts only a successful change. changeBook
 * caches a book's first chapter under the download directory and always posts its text, which is
 * empty when none could be had.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.model.ChangePushBookPopupResult
import com.tormelin.ereader.model.LocalPushBookPopupChapterParseResult
import com.tormelin.ereader.model.PushBookPopupPage
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.BookRepository
import java.io.File

/**
 * The continue-reading sheet: its page of pushed books, a change of books, and the first chapter
 * of the book shown, downloaded and unzipped like the end-of-book recommendations.
 */
class PushBookPopupViewModel : BaseViewModel() {
    private val repository by lazy { BookRepository() }
    private val pageResult = MutableLiveData<ViewResult<PushBookPopupPage>>()
    private val changeResult = MutableLiveData<ChangePushBookPopupResult>()
    private val chapterResult = MutableLiveData<LocalPushBookPopupChapterParseResult>()

    fun pageResultLiveData() = pageResult

    fun changeResultLiveData() = changeResult

    fun chapterResultLiveData() = chapterResult

    fun loadPage(type: Int, bookId: String, chapterId: String) {
        // Set with value, so loadPage must be called on the main thread.
        pageResult.value = ViewResult.Loading()
        launchOnIO {
            when (val result = repository.getPushBookPopupPage(type, bookId, chapterId)) {
                is RequestResult.Success -> pageResult.postValue(ViewResult.Success(result.value))
                is RequestResult.Error -> pageResult.postValue(ViewResult.Error(result.exception))
                // A null result from the repository is treated as an error without an exception.
                null -> pageResult.postValue(ViewResult.Error(null))
            }
        }
    }

    fun changePushBook(channelId: Int, schemeId: Int, listId: Int, bookId: String, chapterId: String, currentIndex: Int) {
        launchOnIO {
            val result = repository.changePushBookPopup(channelId, schemeId, listId, bookId, chapterId, currentIndex)
            // Failures post nothing, so the sheet keeps the books it is showing.
            if (result is RequestResult.Success) {
                result.value?.let { changeResult.postValue(it) }
            }
        }
    }

    /** Posts the first chapter's text, or "" when it cannot be had. */
    fun changeBook(bookId: String, downloadUrl: String) {
        launchOnIO {
            var content = ""
            if (bookId.isNotBlank() && downloadUrl.isNotBlank()) {
                val dir = BookChapterManager.getDownloadDir() + "/pushBookPopupDownload"
                // The file key is the MD5 of the URL, so each URL is fetched once and then reused;
                // the book id becomes the key when the hash is null or blank.
                val fileKey = CipherUtil.getStringMd5(downloadUrl)?.takeIf { it.isNotBlank() } ?: bookId
                val txtFile = File("$dir/$fileKey.txt")
                if (!txtFile.exists()) {
                    val zipPath = "$dir/$fileKey.zip"
                    // The zip is deleted only when the download succeeded and extractGifFromZip
                    // returned null or blank; in every other case it stays on disk.
                    if (ReaderHttpRequest.downloadFileSafe(downloadUrl, zipPath)
                        && BookChapterManager.extractGifFromZip(zipPath, fileKey).isNullOrBlank()
                    ) {
                        File(zipPath).delete()
                    }
                }
                // Whether it was extracted now or earlier, the text is read only when the txt file
                // exists; otherwise content stays empty.
                if (txtFile.exists()) {
                    content = BookChapterManager.readChapterText(txtFile.absolutePath)
                }
            }
            // bookId is posted with the text so the observer can tell which book it belongs to.
            chapterResult.postValue(LocalPushBookPopupChapterParseResult(bookId, content))
        }
    }
}
