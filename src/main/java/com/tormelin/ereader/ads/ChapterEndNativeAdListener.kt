/*
 * Wraps a NativeAdLoadListener for chapter-end native ads and forwards every callback unchanged.
 */
package com.tormelin.ereader.ads

/**
 * 章末信息流监听
 */
class ChapterEndNativeAdListener(
    private val listener: NativeAdLoadListener, private val adUnitId: String
) : NativeAdLoadListener {
    override fun onNativeAdLoaded(ad: Any?, nativeAdLoader: Any?) {
        listener.onNativeAdLoaded(ad, nativeAdLoader)
    }

    override fun onNativeAdLoadFailed(errorCode: Int, errorMessage: String?, nativeAdLoader: Any?) {
        // On a load failure only, the error is first reported to AdManager under the
        // "chapterEndNativeAd" tag for this unit.
        AdManager.reportAdMobError(adUnitId, "chapterEndNativeAd", errorCode, errorMessage)
        listener.onNativeAdLoadFailed(errorCode, errorMessage, nativeAdLoader)
    }

    override fun onNativeAdClicked() {
        listener.onNativeAdClicked()
    }
}
