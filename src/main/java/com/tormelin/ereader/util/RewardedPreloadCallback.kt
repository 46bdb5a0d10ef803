/*
 * Receives the outcome of a rewarded ad preload and hands the ad, or null on failure, to the
 * shared preload cache through AdMobAdsUtils. Each outcome is also reported with its own code, and
 * a failure adds the error code. A loaded ad gets a paid-event listener that reports revenue and
 * uploads the value details.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.model.LocalPreloadRewardedAdCache
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import java.util.Objects

internal class RewardedPreloadCallback(
    private val placementKey: String,
    private val preloadCache: LocalPreloadRewardedAdCache
) : RewardedAdLoadCallback() {

    override fun onAdLoaded(ad: RewardedAd) {
        val mediation = ad.responseInfo?.mediationAdapterClassName
        AdMobAdsUtils.handleRewardedAdLoadedFor(preloadCache, ad)
        AdMobAdsUtils.reportAdError(
            "admob_ad_load_success", "04", "reward_load_ready")
        // Revenue is only known once the ad is paid for, so reporting happens in this listener
        // rather than at load.
        ad.setOnPaidEventListener { adValue ->
            reportPaidEvent(ad, adValue)
        }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        Objects.toString(error)
        // The cache handler is given null so a failed load reaches it just as a successful one
        // does.
        AdMobAdsUtils.handleRewardedAdLoadedFor(preloadCache, null)
        AdMobAdsUtils.reportAdError("admob_ad_load_fail", "05", "reward_load_ready", errorCode = error.code.toString())
    }

    companion object {
        /**
         * Sends a revenue report with the micros as a string, then uploads the full value with ad
         * unit and adapter.
         */
        fun reportPaidEvent(ad: RewardedAd, adValue: AdValue) {
            AdMobAdsUtils.reportAdError(
                "admob_ad_open_success",
                "10", "reward_load_ready",
                mediationAdapterClassName = ad.responseInfo
                    .mediationAdapterClassName, adUnitId = ad.adUnitId,
                            revenueMicros = adValue.valueMicros.toString()
                        )
            AdMobAdsUtils.uploadPaidEventDetails(
                adValue, ad.adUnitId, ad.responseInfo?.mediationAdapterClassName)
        }
    }
}
