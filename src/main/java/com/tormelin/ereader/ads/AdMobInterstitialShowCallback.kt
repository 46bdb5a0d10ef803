/*
 * Turns AdMob full-screen callbacks for an interstitial into InterstitialAdShowListener calls,
 * reporting closes and show failures to AdManager on the way. interstitialAd is stored as Any and
 * cast to InterstitialAd in each callback, so it must hold one. Both properties must be set before
 * the ad is shown.
 */
package com.tormelin.ereader.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * AdMob 插页展示回调
 *
 * 输入：关闭失败/展示事件
 * 输出：通知插页广告展示监听
 * 说明：负责关闭与展示失败上报，统一插页展示回调。
 */
class AdMobInterstitialShowCallback : FullScreenContentCallback() {
    lateinit var interstitialAd: Any
    lateinit var showListener: InterstitialAdShowListener

    /**
     * Reports the close with the adapter name, or empty when it is missing, then forwards the
     * source name and adapter name.
     */
    override fun onAdDismissedFullScreenContent() {
        val ad = interstitialAd as InterstitialAd
        val adapterClassName = ad.responseInfo.mediationAdapterClassName
        AdManager.reportAdEvent(
            "admob_ad_close", "12",
            "page_Interstitial", adapterClassName ?: "",
            ad.adUnitId
        )
        showListener.onAdClosed(
            ad.responseInfo.loadedAdapterResponseInfo?.adSourceName,
            ad.responseInfo.mediationAdapterClassName,
        )
    }

    /**
     * A show failure goes to three places in order: the AdMob error report, the open-fail event
     * with the error code, then the listener.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        val ad = interstitialAd as InterstitialAd
        AdManager.reportAdMobError(
            ad.adUnitId,
            "pageInsert",
            adError.code,
            adError.message
        )
        val adapterClassName = ad.responseInfo.mediationAdapterClassName
        AdManager.reportAdEvent(
            "admob_ad_open_fail",
            "11",
            "page_Interstitial",
            adapterClassName ?: "",
            ad.adUnitId,
            null,
            adError.code.toString()
        )
        showListener.onAdShowFailed(
            ad.responseInfo.loadedAdapterResponseInfo?.adSourceName,
            ad.responseInfo.mediationAdapterClassName,
            adError.code,
            adError.message
        )
    }

    /**
     * A successful show goes straight to the listener, with no event report here.
     */
    override fun onAdShowedFullScreenContent() {
        val ad = interstitialAd as InterstitialAd
        showListener.onAdShown(
            ad.responseInfo.loadedAdapterResponseInfo?.adSourceName,
            ad.responseInfo.mediationAdapterClassName
        )
    }
}
