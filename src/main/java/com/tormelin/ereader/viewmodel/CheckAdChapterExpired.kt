package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.readerengine.BookChapterManager

internal suspend fun ReadBookViewModel.checkAdChapterExpired(
    bookId: String,
    chapterId: String
) {
    // Chapters with no purchase record are ignored.
    val purchasedChapter =
        BookChapterManager.findPurchasedChapter(bookId, chapterId) ?: return
    // Only an expirable, no longer valid chapter that is not yet marked expired is reported, so
    // each expiry is posted once.
    if (purchasedChapter.isCanBeExpiredChapter &&
        !purchasedChapter.valid &&
        !BookChapterManager.isChapterExpired(bookId, chapterId)
    ) {
        // The chapter is marked before posting, so a repeated check skips it.
        BookChapterManager.markChapterExpired(bookId, chapterId)
        // 将失效章节通知给界面
        expiredChapterLiveData().postValue(purchasedChapter)
    }
}
