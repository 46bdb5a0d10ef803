/*
 * Waits a number of seconds, then unloads a place's preloaded rewarded ads if still active,
 * removing that place's job whether the delay completes or is interrupted.
 */
package com.tormelin.ereader.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import android.util.Log

suspend fun CoroutineScope.delayReleaseRewardedAdCache(
    releaseSecond: Long,
    place: Int,
    preloadRewardedAdIdList: ArrayList<String>
) {
    try {
        // Seconds become milliseconds, so 5 waits 5000 ms.
        delay(releaseSecond * 1000)
    } catch (e: Exception) {
        // 延迟被中断（例如被取消）时也要移除该位置的 Job
        AdMobAdsUtils.preloadJobs.remove(place)
        return
    }
    try {
        if (isActive) {
            AdMobAdsUtils.releasePreloadedAds(place, preloadRewardedAdIdList)
        } else {
            Log.e("JC-AdMob", "卸载广告-延迟时间到-该卸载已取消：$place - $preloadRewardedAdIdList")
        }
    } catch (e: Exception) {
        // 卸载时的异常被忽略
    }
    AdMobAdsUtils.preloadJobs.remove(place)
}
