package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.repository.biz.ReadBookDataManager

suspend fun BookshelfViewModel.startRead(
    bookId: String,
    chapterIndex: Int,
    bookName : String,
) {
    // -1 means no read record, so any requested chapter counts as different.
    var cacheChapterIndex = -1
    var cacheChapterPageIndex = 0

    val entity = ReadBookDataManager.getReadRecord(bookId)
    if (entity != null) {
        cacheChapterIndex = entity.chapterIndex
        cacheChapterPageIndex = entity.chapterPageIndex
    }
    // A saved page index is reused only when the stored chapter matches the requested one;
    // otherwise reading starts at page 0.
    val readIntentionData: ReadIntentionData = if (cacheChapterIndex != chapterIndex) {
        ReadIntentionData(bookId, bookName, chapterIndex, 0)
    } else {
        ReadIntentionData(bookId, bookName, cacheChapterIndex, cacheChapterPageIndex)
    }
    readIntentionLiveData.postValue(readIntentionData)
}
