/*
 * Exposes the AdMobAdsUtils preload refresh within this module by plain delegation.
 */
package com.tormelin.ereader.util

internal suspend fun requestPreloadRewardedAdInfo() {
    return AdMobAdsUtils.requestPreloadRewardedAdInfoFor()
}
