package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.UserRepository
import kotlinx.coroutines.delay

/**
 * Polls the chapter preview after a recharge until the server reports the chapter bought, then
 * downloads it; posts exactly one result unless an exception escapes into the catch, which posts
 * nothing.
 */
internal suspend fun ReadBookViewModel.checkRechargeAndAutoBuyChapter(
    bookId: String,
    autoBuyNextChapterSelected: Boolean,
    chapterId: String
) {
    try {
        // Stores the user's auto-buy choice before polling, so it is kept even when every attempt
        // fails.
        BookChapterManager.setManualBuy(bookId, autoBuyNextChapterSelected)
        // 最多查询4次，每次间隔2秒
        for (index in 0 until 4) {
            // Up to 4 attempts with 2-second gaps, so at most about 6 seconds of waiting plus
            // request time.
            val result = getBookRepository().getChapterPreview(bookId, chapterId, false, false)
            when (result) {
                is RequestResult.Success -> {
                    when (result.statusCode) {
                        // Only 10000 ends the loop; 10011, other codes and request errors all fall
                        // through to the next attempt.
                        10000 -> {
                            // code=10000 已购买
                            BookChapterManager.addPurchasedChapter(
                                bookId,
                                LocalPurchasedChapterInfo(
                                    chapterId,
                                    0,
                                    true,
                                )
                            )
                            // The chapter is recorded as purchased locally before the account is
                            // refreshed and cached previews are dropped, so stale preview pages
                            // are not shown again.
                            UserRepository.getInstance().autoLogin()
                            BookChapterManager.clearChapterPreviewCache(bookId)
                            // 清除该章节的预览页缓存
                            bookInfoLiveData().value?.data?.getChapterByChapterId(chapterId)
                                ?.setPreviewPage(null)

                            val previewFile = result.value
                            // With a null preview file nothing is posted here and polling
                            // continues.
                            previewFile?.let {
                                // 开始获取章节内容
                                when (val downloadResult = getBookRepository().downloadChapterFile(
                                    previewFile.downloadUrl,
                                    bookId,
                                    chapterId,
                                )) {
                                    is RequestResult.Success -> {
                                        resultLiveData().postValue(ViewResult.Success(result.description))
                                        return
                                    }

                                    is RequestResult.Error -> {
                                        resultLiveData().postValue(ViewResult.Error(downloadResult.exception))
                                        return
                                    }
                                }
                            }
                        }

                        10011 -> {
                            // 不处理，稍后重试
                        }

                        else -> {
                        }
                    }
                }

                is RequestResult.Error -> {
                }
            }

            // No delay after the last attempt, so the failure is posted at once.
            if (index != 3) {
                delay(2000)
            }
        }
        // A null error means the purchase was not confirmed within the attempts.
        resultLiveData().postValue(ViewResult.Error(null))
    } catch (e: Exception) {
    }
}
