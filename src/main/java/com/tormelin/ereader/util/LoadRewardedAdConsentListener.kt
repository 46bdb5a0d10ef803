/*
 * Connects consent gathering to rewarded ad loading: it holds every argument the load needs, and
 * when consent gathering completes it either passes them unchanged to
 * AdMobAdsUtils.loadRewardedAdFor or reports a failed load to the caller's listener.
 */
package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.ereader.model.LocalAdMobRewardedAd
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.google.android.ump.FormError
import java.util.HashMap

// 广告插件，加载激励广告用户同意，监听调用
class LoadRewardedAdConsentListener(
    private val activity: Activity,
    private val adUnitId: String,
    private val rewardedAd: LocalAdMobRewardedAd,
    private val showPlace: Int,
    private val rawParamsMap: HashMap<String, String>,
    private val onLoadListener: AdMobAdsUtils.OnLoadRewardedAdListener,
    private val localNdActionExtraParams: LocalNdActionExtraParams?
): AdMobAdsUtils.OnConsentGatheringCompleteListener {
    override fun onConsentGathered(canLoadAd: Boolean, formError: FormError?) {
        if (canLoadAd) {
            AdMobAdsUtils.loadRewardedAdFor(activity, adUnitId, rewardedAd, showPlace, rawParamsMap, onLoadListener, localNdActionExtraParams)
        } else {
            // A consent refusal is reported as a load failure with no error object, and formError
            // is not passed on.
            onLoadListener.onAdLoadFailed(null)
        }
    }
}
