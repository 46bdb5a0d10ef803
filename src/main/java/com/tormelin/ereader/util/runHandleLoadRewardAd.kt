/*
 * Hands a rewarded ad for one ad unit id to the listener. It first tries
 * AdMobAdsUtils.takeRewardedAd, and only when that gives nothing does it request a new ad from
 * Google Mobile Ads. A failed request moves on to the next id in localAdMobRewardedAd.adUnitIdList
 * through AdMobAdsUtils.loadRewardAd with index + 1, so the ids are tried in list order until one
 * loads or the list ends. Both paths record a rewardAdLoadTime event, and every call that gets
 * past the load step also tracks a sensors event.
 */
package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.LocalAdMobRewardedAd
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.AppCommonRepository
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.math.max

private fun runHandleLoadRewardAd(
    adUnitId: String,
    localNdActionExtraParams: LocalNdActionExtraParams?,
    listener: AdMobAdsUtils.OnLoadRewardedAdListener,
    localAdMobRewardedAd: LocalAdMobRewardedAd,
    activity: Activity,
    index: Int,
    rawParamsMap: HashMap<String, String>,
) {
    try {
        // A non-null result means an ad for this id is already available, so the network request
        // is skipped entirely.
        val mRewardedAd = AdMobAdsUtils.takeRewardedAd(adUnitId)
        if (mRewardedAd != null) {
            // The start and end times here are taken back to back, so this path records a load
            // time of about zero.
            val rewardAdLoadTimeStart = System.currentTimeMillis()
            val params =
                ArrayList<String>().apply { add(mRewardedAd.adUnitId); add(localNdActionExtraParams?.watchRewardAdFrom ?: "") }
            AppCommonRepository.recordEventValues(
                "rewardAdLoadTime",
                params,
                ArrayList<Long>(1).apply {
                    // max clamps a negative difference to zero. If the clock steps back 5 ms
                    // between the two readings, 0 is recorded instead of -5.
                    add(max(0L, System.currentTimeMillis() - rewardAdLoadTimeStart))
                })
            listener.onAdLoaded(mRewardedAd)
        } else {
            AdMobAdsUtils.reportAdError(
                "admob_ad_request",
                "03",
                localNdActionExtraParams?.admobReportToFirebasePlacementId ?: ""
            )
            val rewardAdLoadTimeStart = System.currentTimeMillis()
            // A null or blank contentUrl falls back to a plain request without a content URL.
            val adRequest: AdRequest = localAdMobRewardedAd.contentUrl.takeIf { !it.isNullOrBlank() }
                ?.let { AdRequest.Builder().setContentUrl(it).build() } ?: AdRequest.Builder().build()
            // The load is asynchronous, so the callbacks below run after this function has
            // returned. Exceptions thrown inside them are not caught by the surrounding try.
            RewardedAd.load(activity, adUnitId, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(mRewardedAd: RewardedAd) {
                    val mediationAdapterClassName = mRewardedAd.responseInfo?.mediationAdapterClassName
                    val params = ArrayList<String>().apply {
                        add(
                            mRewardedAd.adUnitId
                        )
                        add(localNdActionExtraParams?.watchRewardAdFrom ?: "")
                    }
                    AppCommonRepository.recordEventValues(
                        "rewardAdLoadTime",
                        params,
                        ArrayList<Long>(1).apply {
                            add(max(0L, System.currentTimeMillis() - rewardAdLoadTimeStart))
                        })
                    AdMobAdsUtils.reportAdError(
                        "admob_ad_load_success",
                        "04",
                        localNdActionExtraParams?.admobReportToFirebasePlacementId ?: "",
                        mRewardedAd.responseInfo.mediationAdapterClassName,
                        adUnitId
                    )

                    // The paid listener is set before the ad reaches the listener, so revenue from
                    // showing it is reported with the ad unit id and mediation adapter.
                    mRewardedAd.onPaidEventListener =
                        OnPaidEventListener { adValue ->
                            AdMobAdsUtils.reportAdError(
                                "admob_ad_open_success",
                                "10",
                                localNdActionExtraParams?.admobReportToFirebasePlacementId ?: "",
                                mRewardedAd.responseInfo.mediationAdapterClassName,
                                adUnitId,
                                adValue.valueMicros.toString()
                            )
                            AdMobAdsUtils.reportPaidValue(
                                adValue,
                                mRewardedAd.adUnitId,
                                mRewardedAd.responseInfo?.mediationAdapterClassName
                            )
                        }
                    listener.onAdLoaded(mRewardedAd)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    AdMobAdsUtils.reportLoadAdError(adUnitId, "rewardAd", loadAdError)
                    loadAdError.toString()
                    AdMobAdsUtils.reportAdError(
                        "admob_ad_load_fail",
                        "05",
                        localNdActionExtraParams?.admobReportToFirebasePlacementId ?: "",
                        null,
                        null,
                        null,
                        loadAdError.code.toString()
                    )
                    // Give up after the last ad unit id, otherwise try the next one
                    if (index == localAdMobRewardedAd.adUnitIdList.size - 1) {
                        // With three ids in the list, index 2 ends the chain here, while index 0
                        // or 1 retries with the next id.
                        listener.onAdLoadFailed(loadAdError)
                    } else {
                        AdMobAdsUtils.loadRewardAd(
                            activity,
                            localAdMobRewardedAd,
                            index + 1,
                            rawParamsMap,
                            listener,
                            localNdActionExtraParams
                        )
                    }
                }
            })
        }
        // This runs on both paths once the load step has started, before any asynchronous result
        // is known.
        val sensors = HashMap<String, Any>()
        sensors["position"] = 50350200L
        sensors["modulename"] =
            localNdActionExtraParams?.watchRewardAdExposureKey ?: ""
        sensors["adunitid"] = adUnitId
        sensors["type"] = 6
        sensors["serial"] = 1
        SensorsDataHelper.trackEvent(
            sensors
        )
    } catch (e: Exception) {
        // Only synchronous failures reach this point, and they are reported with a null error.
        listener.onAdLoadFailed(null)
    }
}
