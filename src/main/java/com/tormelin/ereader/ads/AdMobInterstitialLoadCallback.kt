/*
 * Acts as the AdMob interstitial load callback: it reports load results to AdManager, forwards
 * them to an InterstitialAdLoadListener and binds a paid-event handler to each loaded ad. Both
 * lateinit properties must be assigned before a load finishes, because both callbacks read them.
 */
package com.tormelin.ereader.ads

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * AdMob 插页加载回调
 *
 * 输入：加载成功/失败事件
 * 输出：通知插页广告加载监听
 * 说明：上报加载事件并绑定支付事件，供插页广告管理器使用。
 */
class AdMobInterstitialLoadCallback : InterstitialAdLoadCallback() {
    /**
     * Used as the first argument of reportAdMobError on failure and as the last argument of the
     * success event.
     */
    lateinit var placementName: String
    lateinit var loadListener: InterstitialAdLoadListener

    override fun onAdFailedToLoad(p0: LoadAdError) {
        p0.toString()
        AdManager.reportAdMobError(
            placementName,
            "pageInsert",
            p0.code,
            p0.message
        )// 上报具体错误信息
        AdManager.reportAdEvent(
            "admob_ad_load_fail",
            "05",
            "page_Interstitial",
            null,
            null,
            null,
            p0.code.toString()
        )
        loadListener.onAdLoadFailed(p0.code, p0.message)
    }

    override fun onAdLoaded(p0: InterstitialAd) {
        // The listener receives the ad first; the success report and the paid handler follow.
        loadListener.onAdLoaded(p0)
        AdManager.reportAdEvent(
            "admob_ad_load_success",
            "04",
            "page_Interstitial",
            p0.responseInfo.mediationAdapterClassName ?: "",
            placementName
        )
        p0.setOnPaidEventListener { value -> onInterstitialPaidEvent(p0, value) }
    }

    companion object {
        /**
         * Reports the paid event with the value in micros, then uploads value, currency code and
         * precision under the ad's own unit id.
         */
        private fun onInterstitialPaidEvent(ad: InterstitialAd, value: AdValue) {
            AdManager.reportAdEvent(
                "admob_ad_open_success",
                "10",
                "page_Interstitial",
                ad.responseInfo.mediationAdapterClassName,
                ad.adUnitId, value.valueMicros.toString()
            )
            AdManager.uploadPainEventAdValue(
                AdPlatform.ADMOB,
                value.valueMicros.toString(),
                value.currencyCode,
                value.precisionType.toString(),
                ad.adUnitId,
                ad.responseInfo.mediationAdapterClassName
            )
        }
    }
}
