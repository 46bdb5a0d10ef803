package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.BookChapterManager

/**
 * Drops preview caches before recording rewarded chapters so pages reload as purchased.
 */
private suspend fun ReadBookViewModel.refreshAfterWatchH5AdComplete(
    bookId: String,
    rewardChapterIds: String? = null
) {
    // 清除预览缓存
    BookChapterManager.clearChapterPreviewCache(bookId)

    // 新增本地购买章节
    if (rewardChapterIds.isNullOrBlank()) {
        // ignore
    } else {
        // For example, " 12, ,12,15" yields chapters 12 and 15; blank or null input adds nothing
        // but still refreshes.
        rewardChapterIds.split(',')
            .map { it.trim() } // 去除空格
            .filter { it.isNotEmpty() } // 过滤空项
            .distinct() // 去重
            .forEach {
                BookChapterManager.addPurchasedChapter(
                    bookId,
                    LocalPurchasedChapterInfo(
                        chapterId = it,
                        isAuto = 1,
                        isBatch = true,
                    )
                )
            }
    }
    refreshResult.postValue(ViewResult.Success(""))
}
