/*
 * Sends the outcome of a rewarded-ad preload for a cache entry to AdManager.
 */
package com.tormelin.ereader.ads

import com.tormelin.ereader.model.LocalPreloadRewardedAdCache

/**
 * 激励广告预加载监听
 */
class PreloadRewardedAdListener(private val cache: LocalPreloadRewardedAdCache) :
    RewardedAdLoadListener {
    override fun onRewardedAdLoaded(ad: Any) {
        AdManager.dispatchPreloadedAdLoaded(cache, ad)
    }

    override fun onRewardedAdLoadFailed(errorCode: Int, errorMessage: String) {
        // A failure dispatches null for the cache entry, and the error code and message are
        // dropped.
        AdManager.dispatchPreloadedAdLoaded(cache, null)
    }
}
