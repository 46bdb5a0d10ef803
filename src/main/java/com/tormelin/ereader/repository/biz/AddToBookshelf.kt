package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.util.AppBizUtils

private suspend fun addToBookshelf(bookId: String, chapterId: String) {
    val result = BookshelfRepository.getInstance().addBookWithChapter(bookId, chapterId)
    // The toast and the sync run only on success; on any other result the book stays off the shelf
    // and nothing is shown.
    if (result is RequestResult.Success) {
        AppBizUtils.showAddToBookshelfToast()
        BookshelfRepository.getInstance().syncBookshelf()
    }
}
