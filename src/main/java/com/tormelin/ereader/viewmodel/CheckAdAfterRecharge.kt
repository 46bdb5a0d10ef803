package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.readerengine.BookChapterManager

internal suspend fun ReadBookViewModel.checkAdAfterRecharge(
    bookId: String,
    currentChapterIndex: Int
) {
    // Clearing the preview cache first makes the reload fetch the chapter after the recharge.
    BookChapterManager.clearChapterPreviewCache(bookId)
    reloadChapter(bookId, currentChapterIndex, false)
}
