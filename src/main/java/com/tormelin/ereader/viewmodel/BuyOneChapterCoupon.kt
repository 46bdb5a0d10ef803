package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.readerengine.BookChapterManager

internal suspend fun ReadBookViewModel.buyOneChapterCoupon(
    bookId: String,
    isAutoBuyNextChapterSelected: Boolean,
    chapterId: String
) {
    // The auto-buy choice is stored before purchasing, so the purchase runs under the user's
    // current choice.
    BookChapterManager.setManualBuy(bookId, isAutoBuyNextChapterSelected)
    purchaseChapter(bookId, chapterId, useCoupon = true, showCouponTip = true)
}
