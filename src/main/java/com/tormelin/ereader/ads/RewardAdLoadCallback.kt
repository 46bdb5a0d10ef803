/*
 * Acts as the load listener for one ad unit id in a fallback chain: a failure moves on to the next
 * index of rewardedAdParams.adUnitIdList, and a successful load reports its elapsed time before
 * handing the ad to the outer listener.
 */
package com.tormelin.ereader.ads

import android.app.Activity
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.AppCommonRepository
import java.util.HashMap
import kotlin.math.max

class RewardAdLoadCallback(
    private val adUnitId: String,
    private val params: LocalNdActionExtraParams?,
    private val startTime: Long,
    private val listener: RewardedAdLoadListener,
    private val index: Int,
    private val rewardedAdParams: LocalRewardedAdParams,
    private val activity: Activity,
    private val extras: HashMap<String, String>
): RewardedAdLoadListener {
    override fun onRewardedAdLoadFailed(errorCode: Int, errorMessage: String) {
        // With three ids, failures at indexes 0 and 1 retry the next id, and only a failure at
        // index 2 reaches the listener.
        if (index == rewardedAdParams.adUnitIdList.size - 1) {
            listener.onRewardedAdLoadFailed(errorCode, errorMessage)
        } else {
            AdManager.loadRewardedAd(activity, rewardedAdParams, index + 1, extras, listener, params)
        }
    }

    override fun onRewardedAdLoaded(ad: Any) {

        val from = params?.watchRewardAdFrom ?: ""
        // The elapsed time is clamped so it never goes below zero.
        AppCommonRepository.uploadEvents(
            "rewardAdLoadTime",
            arrayListOf(adUnitId, from),
            arrayListOf(max(0L, System.currentTimeMillis() - startTime))
        )

        listener.onRewardedAdLoaded(ad)
    }
}
