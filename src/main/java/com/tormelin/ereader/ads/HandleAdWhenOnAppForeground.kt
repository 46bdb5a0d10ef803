/*
 * Waits two seconds, then preloads through the current ad strategy only if the app is still in the
 * foreground with a resumed activity.
 */
package com.tormelin.ereader.ads

import com.tormelin.ereader.Global
import com.tormelin.ereader.core.util.DateTimeUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun handleAdWhenOnAppForeground() {
    delay(2000)
    withContext(Dispatchers.Main) {
        // 在主线程中让当前广告策略预加载广告
        if (!Global.isAppInBackground() && Global.getResumedActivity() != null) {
            AdManager.adStrategy?.preloadAd()
        }
    }

    // Preload info is fetched again only when the last request fell on a different day than now.
    if (!DateTimeUtil.isSameDay(AdManager.lastAdRequestTime, System.currentTimeMillis()))
        AdManager.requestPreloadRewardedAdInfoFor()
}
