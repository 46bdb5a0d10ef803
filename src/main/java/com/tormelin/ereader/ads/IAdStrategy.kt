/*
 * Contract each ad platform implements for SDK setup, rewarded, native, banner and open ads. Load
 * results travel as Any and are handed back to the same strategy's show and destroy methods.
 * Asynchronous outcomes arrive through listener interfaces.
 */
package com.tormelin.ereader.ads

import android.app.Activity
import android.content.Context
import android.view.View
import com.applovin.mediation.ads.MaxRewardedAd
import com.google.android.gms.ads.rewarded.RewardedAd

interface IAdStrategy {

    fun getSdkName(): String
    fun getAdPlatform(): AdPlatform

    /** 初始化 SDK，结果通过 listener 回调 */
    fun initSdk(context: Context, listener: (Boolean, String) -> Unit)

    fun preloadAd()

    /** 加载激励广告，结果通过 listener 回调 */
    fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        adContentUrl: String,
        placementId: String,
        listener: RewardedAdLoadListener,
    )

    /** 展示激励广告，结果通过 listener 回调 */
    fun showRewardedAd(
        activity: Activity,
        ad: Any,
        listener: RewardedAdShowListener,
    )

    fun releaseAd()

    /**
     * The returned loader object is meant to go back into destroyNativeAd together with the ad.
     */
    fun loadNativeAd(
        context: Context,
        adUnitId: String,
        placementId: String,
        listener: NativeAdLoadListener,
    ): Any?

    fun destroyNativeAd(ad: Any?, nativeAdLoader: Any?)

    /**
     * These cast an ad object received as Any back to the concrete AdMob or AppLovin MAX rewarded
     * type.
     */
    fun toRewardedAd(ad: Any): RewardedAd?
    fun toMaxRewardedAd(ad: Any): MaxRewardedAd?
    fun pauseBannerAd(adView: View)
    fun destroyBannerAd(adView: View)



    // ---------------------- Banner ----------------------

    /** 加载 Banner 广告 */
    fun loadBannerAd(
        context: Context,
        adView: View,
        width: Int,
        height: Int,
        adUnitId: String,
        listener: BannerAdLoadListener,
    )

    /** 恢复 Banner 广告 */
    fun resumeBannerAd(adView: View)

    // ---------------------- Open Ad ----------------------

    /** 开屏广告 */
    fun showOpenAd(
        openAdId: String,
        openAdContentUrl: String,
    )

}
