/*
 * Loads a rewarded ad for an ad unit and hands it to the listener. A preloaded ad from AdManager
 * is used when one is available; otherwise the current ad strategy makes a request. Both success
 * paths log "rewardAdLoadTime" with the unit id and the watchRewardAdFrom source before calling
 * onRewardedAdLoaded. Strategy failures are passed through unchanged, and any exception thrown
 * inside the try block becomes a failure with code -1 and an empty message.
 */
package com.tormelin.ereader.ads

import android.app.Activity
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.AppCommonRepository
import java.util.HashMap

internal suspend fun handleLoadRewardAd(
    adUnitId: String,
    localNdActionExtraParams: LocalNdActionExtraParams?,
    listener: RewardedAdLoadListener,
    localRewardedAdParams: LocalRewardedAdParams,
    activity: Activity,
    index: Int,
    rawParamsMap: HashMap<String, String>,
) {
    try {
        // A non-null preloaded ad skips the strategy request completely.
        val preloadedAd = AdManager.takePreloadedAd(adUnitId)
        if (preloadedAd != null) {
            val requestStartTime = System.currentTimeMillis()
            // Math.max(0L, ...) keeps the logged duration non-negative if the wall clock moves
            // backwards between the two reads.
            AppCommonRepository.logTiming(
                "rewardAdLoadTime",
                arrayListOf(adUnitId, localNdActionExtraParams?.watchRewardAdFrom ?: ""),
                arrayListOf(Math.max(0L, System.currentTimeMillis() - requestStartTime))
            )
            listener.onRewardedAdLoaded(preloadedAd)
        } else {
            val contentUrl = localRewardedAdParams.contentUrl
            // The "admob_ad_request" event with code "03" is sent only on the AdMob platform, with
            // an empty placement id when no extra params are given.
            if (AdManager.getAdPlatform() == AdPlatform.ADMOB) {
                AdManager.reportAdMobEvent(
                    "admob_ad_request", "03",
                    localNdActionExtraParams?.admobReportToFirebasePlacementId ?: ""
                )
            }
            // The start time is taken just before the request, so the callback logs
            // request-to-load latency.
            val requestStartTime = System.currentTimeMillis()
            // When getAdStrategy() returns null, no request is made and neither listener method
            // runs.
            AdManager.getAdStrategy()?.loadRewardedAd(
                activity = activity,
                adUnitId = adUnitId,
                contentUrl = localRewardedAdParams.contentUrl,
                admobReportToFirebasePlacementId = localNdActionExtraParams?.admobReportToFirebasePlacementId
                    ?: "",
                listener = object : RewardAdLoadCallback {
                    override fun onRewardedAdLoaded(ad: Any?, contentUrl: String?) {
                        AppCommonRepository.logTiming(
                            "rewardAdLoadTime",
                            arrayListOf(adUnitId, localNdActionExtraParams?.watchRewardAdFrom ?: ""),
                            arrayListOf(Math.max(0L, System.currentTimeMillis() - requestStartTime))
                        )
                        listener.onRewardedAdLoaded(ad)
                    }

                    // Failures are forwarded without a timing log, so "rewardAdLoadTime" records
                    // only successful loads.
                    override fun onRewardedAdLoadFailed(errorCode: Int, errorMessage: String?) {
                        listener.onRewardedAdLoadFailed(errorCode, errorMessage)
                    }
                }
            )
        }
    } catch (e: Exception) {
        listener.onRewardedAdLoadFailed(-1, "")
    }
}
