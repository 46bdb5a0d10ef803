/*
 * Re-requests rewarded-ad preload info when the stored preload time is not on today's date.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.core.util.DateTimeUtil

suspend fun checkAgainRequestPreloadRewardedAdInfo() {
    if (!DateTimeUtil.isSameDay(AdMobAdsUtils.preloadTime, System.currentTimeMillis())) {
        AdMobAdsUtils.requestPreloadRewardedAdInfoFor()
    }
}
