/*
 * Once a recharge succeeds at a chapter's end, clears the book's chapter preview cache, reloads
 * that chapter, then syncs read data.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager

internal suspend fun ReadBookViewModel.afterChapterEndPushRechargeSuccess(
    bookId: String,
    chapterIndex: Int
) {
    BookChapterManager.clearChapterPreviewCache(bookId)
    reloadChapter(bookId, chapterIndex, false)
    ReadBookDataManager.syncReadData()
}
