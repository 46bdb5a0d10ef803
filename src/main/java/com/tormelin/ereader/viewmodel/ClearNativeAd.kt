package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.ads.LocalNativeAdLoadResult
import com.tormelin.ereader.repository.biz.AppBizDataManager

private fun clearNativeAd(nativeAdLoadResultList: List<LocalNativeAdLoadResult>): Unit {
    var cleared = false
    nativeAdLoadResultList.forEach {
        AdManager.destroyNativeAd(it.ad, it.adLoader)
        cleared = true
    }
    // Delays only when at least one ad was destroyed; an empty list leaves native ad loading
    // untouched.
    if (cleared) {
        AppBizDataManager.delayNativeAdLoad(5000L)
    }
}
