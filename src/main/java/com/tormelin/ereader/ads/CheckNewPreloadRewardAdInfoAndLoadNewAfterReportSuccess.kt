package com.tormelin.ereader.ads

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 激励视频领取奖励成功，重新请求 40037 接口后，检查该广告位是否仍在列表中，在则预加载
 * */
suspend fun checkNewPreloadRewardAdInfoAndLoadNewAfterReportSuccess(adUnitId: String, context: Context) {
    AdManager.requestPreloadRewardedAdInfoFor()

    // check if requested ad unit pos id in response list, if not, return
    val cache = AdManager.preloadCacheMap[adUnitId]
    // The map is read after the fresh request, so a unit that is no longer returned is not
    // preloaded again.
    if (cache == null) {
        Log.e("JC-Ad", "激励视频领取奖励成功，重新请求 40037 接口后 $adUnitId 不在列表中")
        return
    }

    // Preloading is started on the main thread.
    withContext(Dispatchers.Main) {
        AdManager.tryPreloadRewardedAdFor(context, adUnitId, cache)
    }
}
