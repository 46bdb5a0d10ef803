/*
 * Waits releaseSecond seconds, then clears the place's preloaded rewarded ads unless the scope was
 * cancelled, and finally drops the place's entry from placeReleaseJobMap.
 */
package com.tormelin.ereader.ads

import android.util.Log
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.releaseRewardedAdCacheAfterDelay(
    releaseSecond: Long,
    place: Int,
    preloadRewardedAdIdList: ArrayList<String>
) {
    try {
        // Cancellation arrives here as an exception, so a cancelled wait skips the release;
        // releaseSecond 30 waits 30000 ms.
        delay(releaseSecond * 1000)
    } catch (e: Exception) {
        AdManager.placeReleaseJobMap.remove(place)
        return
    }

    try {
        // isActive is checked again because cancellation can land just after the delay returns.
        if (isActive) {
            AdManager.clearPreloadedAdsFor(place, preloadRewardedAdIdList)
        } else {
            Log.e(
                "JC-Ad",
                "卸载激励视频广告-延迟时间到-该卸载已取消：$place - $preloadRewardedAdIdList"
            )
        }
    } catch (ex: Exception) {
        // errors while releasing are ignored
    }

    AdManager.placeReleaseJobMap.remove(place)
}
