package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.readerengine.BookChapterManager

internal suspend fun ReadBookViewModel.buyOneChapterNormal(
    bookId: String,
    isAutoBuyNextChapterSelected: Boolean,
    chapterId: String
) {
    // The auto-buy choice is saved before the purchase, as in the coupon path.
    BookChapterManager.setManualBuy(bookId, isAutoBuyNextChapterSelected)
    purchaseChapter(bookId, chapterId, useCoupon = false)
}
