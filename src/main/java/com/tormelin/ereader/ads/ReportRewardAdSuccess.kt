/*
 * Reports a finished rewarded-ad view for a book chapter to the activities backend and applies the
 * reply. On success it shows the server description as a toast and stores each returned chapter id
 * as a purchased chapter of the book. It then reports the watch success and asks AdManager to
 * refresh. On error it only shows the exception message, when there is one.
 */
package com.tormelin.ereader.ads

import android.app.Activity
import android.widget.Toast
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.ActivitiesManager

/**
 * 业务接口上报成功后统一处理
 */
internal suspend fun reportRewardAdSuccess(
    adUnitId: String,
    localRewardedAdParams: LocalRewardedAdParams,
    localNdActionExtraParams: LocalNdActionExtraParams?,
    activity: Activity,
) {
    val activitiesRepository = ActivitiesManager.getActivitiesRepository()
    when (val newResult = activitiesRepository.reportAdvertise(
        adId = adUnitId,
        bookId = localRewardedAdParams.bookId,
        chapterId = localRewardedAdParams.chapterId,
        admobConfigId = localRewardedAdParams.admobConfigId
    )) {
        is RequestResult.Success -> {
            // A null or blank description shows no toast.
            if (!newResult.description.isNullOrBlank()) {
                ToastUtil.showNow(CDApplication.appContext, newResult.description, Toast.LENGTH_SHORT)
            }
            // A null value skips the chapter unlocks, but the success report and refresh below
            // still run.
            newResult.value?.run {
                val rewardChapterIds = rewardChapterIds
                if (!rewardChapterIds.isNullOrBlank()) {
                    // For example, "12,15" stores chapters "12" and "15". Ids are not trimmed, so
                    // "12, 15" stores " 15".
                    val split = rewardChapterIds.split(",")
                    if (split.isNotEmpty()) {
                        for (chapterId in split) {
                            // Each chapter is stored as valid, of type 1 (can expire), unlock
                            // type 0, for 3 days.
                            BookChapterManager.addPurchasedChapter(
                                localRewardedAdParams.bookId,
                                LocalPurchasedChapterInfo(chapterId, 1, true, 0, 3)
                            )
                        }
                    }
                }
            }
            // These calls are reached only on Success; an Error result skips both the
            // watch-success report and the refresh.
            AdManager.reportWatchRewardAdSuccessFor(localNdActionExtraParams)
            AdManager.refreshAfterRewardSuccess(activity, adUnitId)
        }

        is RequestResult.Error -> {
            // A null exception or a blank message shows nothing.
            val exception = newResult.exception
            if (exception != null) {
                val message = exception.message
                if (!message.isNullOrBlank()) {
                    ToastUtil.showNow(CDApplication.appContext, message, Toast.LENGTH_SHORT)
                }
            }
        }
    }
}
