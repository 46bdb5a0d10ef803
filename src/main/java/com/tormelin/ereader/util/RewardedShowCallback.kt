/*
 * Reacts to the full-screen lifecycle of a shown rewarded ad. Dismissal and failure to show are
 * reported through AdMobAdsUtils with the action's placement id, the ad unit and the mediation
 * adapter. Showing is tracked as an exposure event through SensorsDataHelper. A show failure is
 * also uploaded as its own event before the report. Missing action params fall back to empty
 * strings.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd

internal class RewardedShowCallback(
    private val adUnitId: String,
    private val actionParams: LocalNdActionExtraParams?,
    private val rewardedAd: RewardedAd
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        AdMobAdsUtils.reportAdError(
            "admob_ad_close",
            "12",
            actionParams?.admobReportToFirebasePlacementId.orEmpty(),
            adUnitId = adUnitId,
            mediationAdapterClassName =
                rewardedAd.responseInfo.mediationAdapterClassName.orEmpty())
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        AdMobAdsUtils.uploadEvent(adUnitId, "rewardAd", adError)
        AdMobAdsUtils.reportAdError(
            "admob_ad_open_fail",
            "11",
            actionParams?.admobReportToFirebasePlacementId.orEmpty(),
            adUnitId = adUnitId,
            mediationAdapterClassName =
                rewardedAd.responseInfo.mediationAdapterClassName.orEmpty(),
            errorCode = adError.code.toString())
        adError.toString()
    }

    override fun onAdShowedFullScreenContent() {
        // The exposure event carries fixed position, type and serial numbers; only the module name
        // varies, taken from the action params.
        SensorsDataHelper.trackEvent(HashMap<String, Any>().also {
            it["position"] = 50350200L
            it["modulename"] = actionParams?.watchRewardAdExposureKey.orEmpty()
            it["type"] = 6
            it["serial"] = 2
        })

    }
}
