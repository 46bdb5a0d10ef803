/*
 * Runs after a rewarded ad pays out: it refreshes the preload info, looks up the ad unit in the
 * preload caches, and starts a new preload on the main thread if it is found, otherwise it only
 * logs.
 */
package com.tormelin.ereader.util

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkNewPreloadAdInfoAndLoadNewAfterReportSuccess(adUnitId: String, context: Context) {
    AdMobAdsUtils.requestPreloadRewardedAdInfoFor()
    val preloadCache = AdMobAdsUtils.preloadCaches[adUnitId]
    if (preloadCache == null) {
        Log.e("JC-AdMob", "激励视频领取奖励成功，重新请求 40037 接口后 $adUnitId 不在列表中")
    } else {
        withContext(Dispatchers.Main) {
            AdMobAdsUtils.preloadRewardedAdFor(context, adUnitId, preloadCache)
        }
    }
}
