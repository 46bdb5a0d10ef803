/*
 * Wraps the AppLovin MAX SDK behind IAdStrategy: it loads banner, native and rewarded ads for
 * callers, and it manages its own app open ad. The app open ad needs a set order of calls.
 * showOpenAd stores the unit id, and initSdk marks the SDK ready. releaseAd then stamps
 * lastShowTime and starts a load, and preloadAd tries to show the held ad on the current activity.
 * The MAX callbacks and these methods share the loading, showing and timing fields. Each loader
 * attaches a revenue listener that forwards paid revenue to AdManager.uploadPainEventAdValue in
 * USD.
 */
package com.tormelin.ereader.ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.tormelin.ereader.Global
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.ui.activity.SplashActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.Date

class MaxAdStrategy : IAdStrategy {
    /**
     * Epoch milliseconds of the last successful app open load; it stays 0 until then, so
     * isWithinHours returns false before any load.
     */
    private var loadTime: Long = 0
    /**
     * Set just before showAd and cleared on hide or display failure, so showAppOpenAd cannot start
     * a second show meanwhile.
     */
    private var isShowing = false
    /**
     * Set when a load starts and cleared by onAdLoaded or onAdLoadFailed, so overlapping app open
     * loads are refused.
     */
    private var isLoading = false
    private var appOpenAd: MaxAppOpenAd? = null
    private var sdkInitialized = false
    /**
     * Empty until showOpenAd stores a unit id; while blank, loadAppOpenAd returns without loading.
     */
    private var openAdId = ""
    /**
     * Starts at construction and is reset in releaseAd; showAppOpenAd measures the server interval
     * from this moment.
     */
    private var lastShowTime = System.currentTimeMillis()

    private fun isWithinHours(numHours: Long): Boolean {
        // 3600000 is milliseconds per hour, so 4 hours gives 14400000 ms; an ad loaded 5 hours ago
        // (18000000 ms) fails the check.
        return Date().time - loadTime < numHours * 3600000
    }

    /**
     * The guards run in order: consent, SDK ready, no load in flight, no fresh ad already held,
     * and a non-blank unit id. Any failed guard returns without loading.
     */
    private fun loadAppOpenAd(context: Context) {
        if (!GoogleUMPManager.adsAllowed) {
            return
        }
        if (!sdkInitialized) {
            return
        }
        if (isLoading || isAppOpenAdAvailable() || openAdId.isBlank()) {
            return
        }

        AdManager.resetShowPlace()
        isLoading = true
        // A new MaxAppOpenAd is built for each load; the listener below nulls it on hide or
        // display failure, so the next releaseAd can load a fresh one.
        appOpenAd = MaxAppOpenAd(openAdId)
        appOpenAd?.setListener(object : MaxAdListener {
            override fun onAdClicked(ad: MaxAd) {
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                appOpenAd = null
                isShowing = false
                AdManager.reportAdMobError(openAdId, "splashAd", error.code, error.message)
            }

            override fun onAdDisplayed(ad: MaxAd) {
            }

            override fun onAdHidden(ad: MaxAd) {
                appOpenAd = null
                isShowing = false
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                // The failed ad is dropped along with the loading flag, so a failed load never
                // counts as available.
                appOpenAd = null
                isLoading = false
                AdManager.reportAdMobError(openAdId, "splashAd", error.code, error.message)
            }

            override fun onAdLoaded(ad: MaxAd) {
                isLoading = false
                // Starts the 4-hour freshness window that isAppOpenAdAvailable checks.
                loadTime = Date().time
            }

        })
        appOpenAd?.setRevenueListener {
            AdManager.uploadPainEventAdValue(
                AdPlatform.APPLOVIN_MAX,
                it.revenue.toString(),
                "USD",
                it.revenuePrecision,
                it.adUnitId,
                it.networkName
            )
        }
        appOpenAd?.loadAd()
    }

    /** Whether a loaded app open ad exists and is less than 4 hours old */
    private fun isAppOpenAdAvailable(): Boolean {
        // Dropping a stale ad here also lets loadAppOpenAd, which calls this method, replace an
        // expired ad with a new load.
        val isValid = isWithinHours(4)
        if (!isValid) {
            appOpenAd = null
        }
        return appOpenAd != null && isValid
    }

    fun showAppOpenAd(activity: Activity) {
        if (isShowing) {
            return
        }
        if (!isAppOpenAdAvailable()) {
            return
        }
        //判断是否超过间隔时间
        val currentTime = System.currentTimeMillis()
        // The config value is in seconds; for example, 30 becomes 30000 ms, so a show 20 s after
        // lastShowTime is skipped. A value of 0 or less turns the interval check off.
        val appOpenAdIntervalInMillis =
            ServerConfigManager.serverConfig.appOpenAdInterval * 1000
        if (
            appOpenAdIntervalInMillis > 0 &&
            currentTime - lastShowTime < appOpenAdIntervalInMillis
        ) {
            return
        }

        // MAX must report the ad ready and the SDK initialized; isShowing is set before showAd so
        // re-entry is blocked until onAdHidden or onAdDisplayFailed.
        if (appOpenAd?.isReady == true
            && AppLovinSdk.getInstance(CDApplication.appContext).isInitialized
        ) {
            isShowing = true
            appOpenAd?.showAd()
        }
    }

    /**
     * A blank unit id fails at once with code -1 and a null loader. Otherwise the loader is
     * returned before the load finishes, so the caller can keep it and destroy it later.
     */
    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        placementId: String,
        listener: NativeAdLoadListener
    ): MaxNativeAdLoader? {
        if (adUnitId.isBlank()) {
            listener.onNativeAdLoadFailed(-1, "", null)
            return null
        }
        val nativeAdLoader = MaxNativeAdLoader(adUnitId)
        nativeAdLoader.setRevenueListener {
            AdManager.uploadPainEventAdValue(
                AdPlatform.APPLOVIN_MAX,
                it.revenue.toString(),
                "USD",
                it.revenuePrecision,
                it.adUnitId,
                it.networkName
            )
        }
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {
                // When the context is an Activity that is going away, the ad and loader are
                // destroyed here rather than handed to a screen that can no longer show them.
                if (context is Activity && (context.isDestroyed || context.isFinishing || context.isChangingConfigurations)) {
                    destroyNativeAd(ad, nativeAdLoader)
                    listener.onNativeAdClicked()
                    return
                }
                // From here the listener owns the loader and must later release it through
                // destroyNativeAd.
                listener.onNativeAdLoaded(ad, nativeAdLoader)
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                // The loader goes back with the failure so the caller can destroy it.
                listener.onNativeAdLoadFailed(error.code, error.message, nativeAdLoader)
            }

            override fun onNativeAdClicked(ad: MaxAd?) {
            }

            override fun onNativeAdExpired(nativeAd: MaxAd?) {
            }

        })
        nativeAdLoader.loadAd()
        return nativeAdLoader
    }

    /**
     * Expects the MaxRewardedAd passed to onRewardedAdLoaded by loadRewardedAd; any other object
     * fails with code -1 and empty strings. This replaces the load listener with one that forwards
     * display, close, failure and reward events.
     */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        listener: RewardedAdShowListener
    ) {
        if (ad !is MaxRewardedAd) {
            listener.onRewardedAdShowFailed("", "", -1, "")
            return
        }
        ad.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
            }

            override fun onAdDisplayed(ad: MaxAd) {
                listener.onRewardedAdShown(ad.networkName, ad.dspName)
            }

            override fun onAdHidden(ad: MaxAd) {
                listener.onRewardedAdClosed(ad.networkName, ad.dspName)
            }

            override fun onAdClicked(ad: MaxAd) {
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                listener.onRewardedAdShowFailed(ad.networkName, ad.dspName, error.code, error.message)
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                listener.onRewardedAdCompleted(ad.networkName, ad.dspName)
            }

        })
        ad.showAd(activity)
    }

    /**
     * Accepts only a MaxAdView and fails with code -1 otherwise. It sizes the view with
     * FrameLayout params from width and height before loading, and reports load errors under
     * "readFooter".
     */
    override fun loadBannerAd(
        context: Context,
        adView: View,
        width: Int,
        height: Int,
        adUnitId: String,
        listener: BannerAdLoadListener
    ) {
        if (adView !is MaxAdView) {
            listener.onAdLoadFailed(-1, "")
            return
        }
        adView.setRevenueListener {
            AdManager.uploadPainEventAdValue(
                AdPlatform.APPLOVIN_MAX,
                it.revenue.toString(),
                "USD",
                it.revenuePrecision,
                it.adUnitId,
                it.networkName
            )
        }
        adView.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                listener.onAdLoaded()
            }

            override fun onAdDisplayed(ad: MaxAd) {
            }

            override fun onAdHidden(ad: MaxAd) {
            }

            override fun onAdClicked(ad: MaxAd) {
            }

            override fun onAdLoadFailed(unitId: String, error: MaxError) {
                AdManager.reportAdMobError(adUnitId, "readFooter", error.code, error.message)
                listener.onAdLoadFailed(error.code, error.message)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            }

            override fun onAdExpanded(ad: MaxAd) {
            }

            override fun onAdCollapsed(ad: MaxAd) {
            }

        })
        val layoutParams = FrameLayout.LayoutParams(
            width,
            height
        )
        adView.layoutParams = layoutParams
        adView.loadAd()
    }

    /**
     * Shows rather than loads: it tries the held app open ad on the current started activity and
     * skips SplashActivity.
     */
    override fun preloadAd() {
        val activity = Global.getStartedActivity()
        if (activity != null && activity !is SplashActivity) {
            showAppOpenAd(activity)
        }
    }

    override fun releaseAd() {
        // Resetting the timestamp before the next load means the next showAppOpenAd interval
        // counts from this call.
        lastShowTime = System.currentTimeMillis()
        val activity = Global.getStartedActivity()
        if (activity != null && activity !is SplashActivity) {
            loadAppOpenAd(activity)
        }
    }

    /**
     * Returns without calling the listener when the SDK is already initialized; otherwise it
     * initializes with MAX mediation and the test device list.
     */
    override fun initSdk(context: Context, listener: (isSuccess: Boolean, errorText: String) -> Unit) {
        val sdk = AppLovinSdk.getInstance(CDApplication.appContext)
        if (sdk.isInitialized) {
            return
        }

        val sdkKey =
            "YOUR_APPLOVIN_SDK_KEY"
        val adTestDevices = ArrayList<String>()
        adTestDevices.add("YOUR_TEST_DEVICE_ADVERTISING_ID")
        val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey)
            .setMediationProvider("max")
            .setTestDeviceAdvertisingIds(adTestDevices)
            .build()

        // sdkInitialized is set only in this callback, and loadAppOpenAd waits for it; the
        // listener is only called with true.
        AppLovinSdk.getInstance(CDApplication.appContext)
            .initialize(initConfig) { configuration ->
                sdkInitialized = true
                listener.invoke(true, "")
            }
    }

    override fun getSdkName(): String {
        return "Max"
    }

    /**
     * Resumes auto-refresh for MAX banners; pauseBannerAd stops it, and any other view type is
     * ignored.
     */
    override fun resumeBannerAd(adView: View) {
        if (adView is MaxAdView) {
            adView.startAutoRefresh()
        }
    }

    /**
     * When both arguments are MAX types, the ad is released through its loader first; the loader
     * itself is destroyed even when the ad is null.
     */
    override fun destroyNativeAd(ad: Any?, nativeAdLoader: Any?) {
        if (ad is MaxAd && nativeAdLoader is MaxNativeAdLoader) {
            nativeAdLoader.destroy(ad)
        }
        if (nativeAdLoader is MaxNativeAdLoader) {
            nativeAdLoader.destroy()
        }
    }

    override fun pauseBannerAd(adView: View) {
        if (adView is MaxAdView) {
            adView.stopAutoRefresh()
        }
    }

    /**
     * Only stores the unit id that loadAppOpenAd later needs; nothing is loaded or shown here.
     */
    override fun showOpenAd(openAdId: String, openAdContentUrl: String) {
        this.openAdId = openAdId
    }

    override fun getAdPlatform(): AdPlatform {
        return AdPlatform.APPLOVIN_MAX
    }

    override fun destroyBannerAd(adview: View) {
        if (adview is MaxAdView) {
            adview.destroy()
        }
    }

    override fun toMaxRewardedAd(ad: Any): MaxRewardedAd? {
        if (ad is MaxRewardedAd) {
            return ad
        }
        return null
    }

    /**
     * Returns null for every input.
     */
    override fun toRewardedAd(ad: Any): RewardedAd? {
        return null
    }

    /**
     * A blank unit id fails at once with code -1. Otherwise it uses the MaxRewardedAd instance for
     * this unit id, and on load it hands that ad to the listener before reporting a first-preload
     * event with its revenue.
     */
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        adContentUrl: String,
        placementId: String,
        listener: RewardedAdLoadListener
    ) {
        if (adUnitId.isBlank()) {
            listener.onRewardedAdLoadFailed(-1, "")
            return
        }
        val rewardedAd: MaxRewardedAd = MaxRewardedAd.getInstance(adUnitId)
        rewardedAd.setRevenueListener {
            AdManager.uploadPainEventAdValue(
                AdPlatform.APPLOVIN_MAX,
                it.revenue.toString(),
                "USD",
                it.revenuePrecision,
                it.adUnitId,
                it.networkName
            )
        }
        rewardedAd.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                listener.onRewardedAdLoaded(rewardedAd)
                AdManager.reportFirstPreloadEvent(
                    ad.revenue.toString(),
                    "USD",
                    ad.revenuePrecision,
                    ad.adUnitId,
                    ad.networkName
                )
            }

            override fun onAdDisplayed(ad: MaxAd) {
            }

            override fun onAdHidden(ad: MaxAd) {
            }

            override fun onAdClicked(ad: MaxAd) {
            }

            override fun onAdLoadFailed(unitId: String, error: MaxError) {
                listener.onRewardedAdLoadFailed(error.code, error.message)
                // The failure is forwarded first and then reported under "rewardAd".
                AdManager.reportAdMobError(adUnitId, "rewardAd", error.code, error.message)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            }

        })
        rewardedAd.loadAd()
    }
}
