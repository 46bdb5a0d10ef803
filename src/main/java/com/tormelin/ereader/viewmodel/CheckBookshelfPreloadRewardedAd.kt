package com.tormelin.ereader.viewmodel

import android.util.Log
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.core.business.CDApplication
import kotlinx.coroutines.delay

/**
 * 检测激励广告是否预加载成功
 */
private suspend fun checkBookshelfPreloadRewardedAd() {
    //广告SDK初始化不是成功状态的，不做任务处理
    val initSuccess = AdManager.checkAndWaitInitSuccess("bookshelfRewardedAd")
    if (!initSuccess) {
        Log.e("JC-Ad", "广告SDK未在30s内初始化完，此时忽略书架的激励视频广告的预加载")
    } else {
        //等待激励广告预加载结束，最多检查3次，每次间隔3秒
        try {
            // At most three checks; a failed last check still waits 3 s, so the worst case adds 9
            // s before loading.
            for (i in 0 until 3) {
                if (AdManager.hasPreloadPlaceAds()) {
                    break
                }
                delay(1000.toLong().times(3))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs whether preloading finished, timed out or the wait threw.
        AdManager.preloadAdsForPlace(CDApplication.context, 2)
    }
}
