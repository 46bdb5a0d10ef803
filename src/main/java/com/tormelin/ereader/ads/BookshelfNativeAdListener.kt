/*
 * Wraps a NativeAdLoadListener for bookshelf native ads and forwards every callback unchanged.
 */
package com.tormelin.ereader.ads

/**
 * 书架信息流监听
 */
class BookshelfNativeAdListener(
    private val listener: NativeAdLoadListener, private val adUnitId: String
) : NativeAdLoadListener {
    override fun onNativeAdLoaded(ad: Any?, nativeAdLoader: Any?) {
        listener.onNativeAdLoaded(ad, nativeAdLoader)
    }

    override fun onNativeAdLoadFailed(errorCode: Int, errorMessage: String?, nativeAdLoader: Any?) {
        // On a load failure only, the error is first reported to AdManager under the
        // "bookshelfNativeAd" tag for this unit.
        AdManager.reportAdMobError(adUnitId, "bookshelfNativeAd", errorCode, errorMessage)
        listener.onNativeAdLoadFailed(errorCode, errorMessage, nativeAdLoader)
    }

    override fun onNativeAdClicked() {
        listener.onNativeAdClicked()
    }
}
