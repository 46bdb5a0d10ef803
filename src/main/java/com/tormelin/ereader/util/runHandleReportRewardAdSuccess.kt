/*
 * After a rewarded ad is watched, reports the watch to the server with the book, chapter and
 * config ids. On success it shows the server's description as a toast, unlocks the chapters the
 * server returns, reports the watch and checks whether a new ad should be preloaded. On error it
 * only shows the exception message. The function suspends on the repository call, so it must run
 * inside a coroutine.
 */
package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalAdMobRewardedAd
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.ActivitiesManager

private suspend fun runHandleReportRewardAdSuccess(
    adUnitId: String,
    localAdMobRewardedAd: LocalAdMobRewardedAd,
    localNdActionExtraParams: LocalNdActionExtraParams?,
    activity: Activity
) {
    val result = ActivitiesManager.getActivitiesRepository().reportAdvertise(
        adUnitId,
        localAdMobRewardedAd.bookId,
        localAdMobRewardedAd.chapterId,
        localAdMobRewardedAd.admobConfigId,
    )
    when (result) {
        is RequestResult.Success -> {
            result.description?.let {
                if (it.isNotBlank()) {
                    ToastUtil.showToast(CDApplication.instance, it)
                }
            }
            result.value?.rewardChapterIds?.let {
                if (it.isNotBlank()) {
                    // A value of "12,13" yields two ids, and each is added as a purchased chapter
                    // of the same book.
                    val chapters = it.split(",")
                    if (chapters.isNotEmpty()) {
                        chapters.forEach { chapter ->
                            BookChapterManager.addPurchasedChapter(
                                localAdMobRewardedAd.bookId,
                                LocalPurchasedChapterInfo(chapter, 1, true, 0, 3)
                            )
                        }
                    }
                }
            }
            // Success reporting and the preload check happen only in this branch, never after an
            // Error result.
            AdMobAdsUtils.reportWatchRewardAdSuccessFor(localNdActionExtraParams)
            AdMobAdsUtils.checkAndLoadNewPreloadAdFor(activity, adUnitId)
        }

        is RequestResult.Error -> {
            result.exception?.message?.let {
                if (it.isNotBlank()) {
                    ToastUtil.showToast(CDApplication.instance, it)
                }
            }
        }
    }
}
