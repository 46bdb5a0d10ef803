package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.PayBizManager

/**
 * 充值会员后：按需查询订单状态；需要解锁当前章节时设置自动购买，获取章节预览并下载章节文件；最后刷新当前章节
 *
 */
private suspend fun ReadBookViewModel.fullStartReadAfterRechargeVips(
    needRequest200185: Boolean,
    payCustomData: String?,
    needUnlockCurrentChapter: Boolean,
    bookId: String,
    autoBuyNextChapterSelected: Boolean,
    chapterId: String,
    currentChapterIndex: Int
) {
    // The order query is skipped when payCustomData is null, empty or blank, so the non-null
    // assertion below only runs on a real value.
    if (needRequest200185 && payCustomData.isNullOrBlank().not()) {
        PayBizManager.queryRechargeOrderStatus(payCustomData!!, -1, "", true)
    }
    if (needUnlockCurrentChapter) {
        try {
            // The auto-buy choice is stored before fetching the preview, so the preview request
            // sees the updated purchase setting.
            BookChapterManager.setManualBuy(bookId, autoBuyNextChapterSelected)
            val chapterPreviewPage = getBookRepository().fetchChapterPreview(
                bookId,
                chapterId,
                false,
                false
            )
            when (chapterPreviewPage) {
                is RequestResult.Success -> {
                    // Only status code 10000 yields a page; any other code is treated like an
                    // error and nothing is downloaded.
                    val previewPage = if (chapterPreviewPage.statusCode == 10000) chapterPreviewPage.value else null
                    if (previewPage != null) {
                        getBookRepository().downloadChapterFile(
                            previewPage.downloadUrl,
                            bookId,
                            chapterId
                        )
                    }
                }

                is RequestResult.Error -> {}
            }
        } catch (e: Exception) {
            // Failures in unlocking are swallowed so the cache clear and refresh below still run.
            e.printStackTrace()
        }

    }
    // The preview cache is cleared first so the refresh cannot show the stale locked preview.
    BookChapterManager.clearChapterPreviewCache(bookId)
    refreshChapter(bookId, currentChapterIndex, false)
}
