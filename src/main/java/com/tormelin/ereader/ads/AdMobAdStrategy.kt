/*
 * Adapts the Google Mobile Ads SDK to the IAdStrategy contract: it loads and shows native, banner,
 * rewarded and app-open ads, and turns SDK callbacks into listener calls and AdManager event
 * reports. Each load reports a request, success or failure event paired with a fixed two-digit
 * code. Each loaded ad gets a paid-event handler that reports its value in micros. App-open ads
 * follow their own cycle held in private fields: showOpenAd stores the unit id and content URL,
 * initSdk must complete before loadAppOpenAd (reached through releaseAd) requests anything, and
 * preloadAd later shows the cached ad on the current activity.
 */
package com.tormelin.ereader.ads

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View
import com.applovin.mediation.ads.MaxRewardedAd
import com.tormelin.ereader.Global
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.ui.activity.SplashActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.Date
import kotlinx.coroutines.launch

/**
 * AdMob 广告策略实现
 *
 * 输入：各类加载/初始化请求与广告对象
 * 输出：Google Mobile Ads SDK 对应的激励/原生/开屏等实现
 * 说明：封装 AdMob 生命周期与回调，上报事件并管理开屏广告可用性与展示频率。
 */
class AdMobAdStrategy : IAdStrategy {
    override fun getSdkName(): String = "AdMob"
    override fun getAdPlatform(): AdPlatform = AdPlatform.ADMOB

    /**
     * Reports a native load success, then hands the ad to the listener only if the requesting
     * context can still display it; the paid handler is bound only on an ad that is kept.
     */
    private fun onNativeAdLoaded(
        placementId: String,
        adUnitId: String,
        context: Context,
        loadListener: NativeAdLoadListener,
        ad: NativeAd
    ) {
        // The adapter class name may be missing from responseInfo; an empty string keeps the
        // report argument non-null.
        val adapterClassName = ad.responseInfo?.mediationAdapterClassName ?: ""
        AdManager.reportAdEvent(
            "admob_ad_load_success",
            "04",
            placementId,
            adapterClassName,
            adUnitId
        )
        // A context that is not an Activity, such as the application context, is treated as able
        // to show the ad.
        val showAd = run {
            if (context is Activity) {
                !(context.isDestroyed || context.isFinishing || context.isChangingConfigurations)
            } else {
                true
            }
        }
        // When the activity is destroyed, finishing or in a configuration change, the ad is
        // destroyed at once to release it, and the listener gets onNativeAdClicked instead of the
        // ad object.
        if (!showAd) {
            ad.destroy()
            loadListener.onNativeAdClicked()
            return
        } else {
            // The paid handler is attached before the listener receives the ad, so it is already
            // in place when the caller displays it.
            ad.setOnPaidEventListener { value ->
                onNativePaidEvent(
                    placementId,
                    ad,
                    adUnitId,
                    value
                )
            }
            loadListener.onNativeAdLoaded(ad, null)
        }
    }


    /**
     * Wall-clock time of the last successful app-open load. It stays 0 until then, which makes
     * isWithinHours false, so no ad counts as available.
     */
    private var loadTimeMillis = 0L

    /**
     * True from the moment an app-open ad is shown until it is dismissed or fails to show; blocks
     * a second show.
     */
    private var isShowing = false

    /**
     * Guards against overlapping app-open requests: set before AppOpenAd.load and cleared in both
     * load callbacks.
     */
    private var isLoading = false

    /**
     * Cached app-open ad, cleared on dismissal, on show failure and when isAppOpenAdAvailable
     * finds it expired.
     */
    private var appOpenAd: AppOpenAd? = null

    /**
     * Set only by the SDK initialization callback; loadAppOpenAd does nothing until it is true.
     */
    private var isSdkInitialized: Boolean = false

    /**
     * Set on the first initSdk call and never cleared in this class, so later calls return even
     * while initialization is still running.
     */
    private var isSdkInitStarted: Boolean = false

    /**
     * Rebuilt on each initialization completion, with one line per mediation adapter.
     */
    private var sdkInitLog: String = ""

    /**
     * Set through showOpenAd; while it is empty, loadAppOpenAd returns without requesting.
     */
    private var openAdUnitId: String = ""

    /**
     * Optional content URL for app-open requests; empty means a plain request.
     */
    private var openAdContentUrl: String = ""

    private var lastShowTimeMillis = System.currentTimeMillis()

    /**
     * Compares the milliseconds elapsed since loadTimeMillis with the hour limit. For 4 hours the
     * limit is 4 * 3,600,000 = 14,400,000 ms, so an ad loaded 14,400,001 ms ago counts as expired.
     */
    private fun isWithinHours(numHours: Long): Boolean {
        val date = Date()
        return (date.time - loadTimeMillis) < numHours * 3600000L
    }

    /**
     * Has a side effect: once the age limit passes, the cached ad is dropped. A stale ad is then
     * neither shown nor blocks a new load.
     */
    private fun isAppOpenAdAvailable(): Boolean {
        val available = isWithinHours(4L)
        if (!available) {
            appOpenAd = null
        }
        return appOpenAd != null && available
    }

    /**
     * Runs its guards in order: already showing, no fresh ad, interval not yet elapsed. Only after
     * all three pass does it attach callbacks and show.
     */
    private fun showAppOpenAd(activity: Activity) {
        if (isShowing) return
        if (isAppOpenAdAvailable().not()) return
        // appOpenAdInterval is read as seconds, so 30 becomes 30,000 ms; 0 or a negative value
        // turns the interval check off.
        val interval = (ServerConfigManager.serverConfig.appOpenAdInterval * 1000).toLong()
        // lastShowTimeMillis is reset in releaseAd and starts at construction time, so the
        // interval counts from the last preload, not from the last time an ad was shown.
        if (interval > 0 && System.currentTimeMillis() - lastShowTimeMillis < interval) {
            return
        }
        // The callback is attached on every show attempt and replaces any earlier one on the same
        // ad.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Read before appOpenAd is cleared below, because the report needs the adapter
                // name of the ad that was shown.
                val adapterClassName = appOpenAd?.responseInfo?.mediationAdapterClassName ?: ""
                AdManager.reportAdEvent(
                    "admob_ad_close",
                    "12",
                    "opening",
                    adapterClassName,
                    openAdUnitId,
                    "",
                    ""
                )
                // Clearing the ad lets the next releaseAd load a fresh one, since loadAppOpenAd
                // skips while an ad is still available.
                appOpenAd = null
                isShowing = false
            }

            // A show failure reports both the event with its error code and the general AdMob
            // error, and frees the slot the same way a dismissal does.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                val adapterClassName = appOpenAd?.responseInfo?.mediationAdapterClassName ?: ""
                AdManager.reportAdEvent(
                    "admob_ad_open_fail",
                    "11",
                    "opening",
                    adapterClassName,
                    openAdUnitId,
                    "",
                    adError.code.toString()
                )
                appOpenAd = null
                isShowing = false
                adError.toString()
                AdManager.reportAdMobError(
                    openAdUnitId,
                    "splashAd",
                    adError.code,
                    adError.message
                ) // 上报总体错误信息
            }

            override fun onAdShowedFullScreenContent() {
            }
        }
        // isShowing is set before show() so a second preloadAd call made while the ad is opening
        // returns at the first check.
        isShowing = true
        appOpenAd?.show(activity)
    }

    /**
     * Builds a loader whose native callback goes through onNativeAdLoaded and whose failure
     * callback reports and forwards the SDK code and message. The loader is returned so the caller
     * can keep a reference while the load runs.
     */
    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        placementId: String,
        loadListener: NativeAdLoadListener
    ): AdLoader? {
        val adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd { ad ->
                onNativeAdLoaded(placementId, adUnitId, context, loadListener, ad)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(p0: LoadAdError) {
                    p0.toString()
                    // Failure reports carry no adapter name or unit id, only the error code.
                    AdManager.reportAdEvent(
                        "admob_ad_load_fail",
                        "05",
                        placementId,
                        null,
                        null,
                        null,
                        p0.code.toString()
                    )
                    loadListener.onNativeAdLoadFailed(p0.code, p0.message, null)
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
        return adLoader
    }

    /**
     * Requests a new app-open ad only when computeCanRequestAds allows it, the SDK is initialized,
     * no load is running, no fresh ad is cached and a unit id is set. If any check fails, the
     * method returns silently.
     */
    private fun loadAppOpenAd(context: Context) {
        if (!GoogleUMPManager.computeCanRequestAds()) {
            return
        }
        if (isSdkInitialized.not() || isLoading || isAppOpenAdAvailable()) return
        if (openAdUnitId.isEmpty()) return
        // resetShowPlace runs only after every guard has passed, right before a real request.
        AdManager.resetShowPlace()
        // Set before the asynchronous load, so calls arriving during the load stop at the
        // isLoading guard.
        isLoading = true
        AdManager.reportAdEvent("admob_ad_request", "03", "opening", "", "", "", "")
        val request = if (openAdContentUrl.isEmpty()) {
            AdRequest.Builder().build()
        } else {
            AdRequest.Builder().setContentUrl(openAdContentUrl).build()
        }
        AppOpenAd.load(
            context,
            openAdUnitId,
            request,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    loadAdError.toString()
                    // Clearing isLoading on failure lets a later releaseAd try again; appOpenAd
                    // stays null.
                    isLoading = false
                    AdManager.reportAdMobError(
                        openAdUnitId,
                        "splashAd",
                        loadAdError.code,
                        loadAdError.message
                    )
                    AdManager.reportAdEvent(
                        "admob_ad_load_fail",
                        "05",
                        "opening",
                        "",
                        "",
                        "",
                        loadAdError.code.toString()
                    )
                }

                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    isLoading = false
                    // This timestamp starts the four-hour freshness window that
                    // isAppOpenAdAvailable checks.
                    loadTimeMillis = Date().time
                    AdManager.reportAdEvent(
                        "admob_ad_load_success",
                        "04", "opening",
                        ad.responseInfo.mediationAdapterClassName, openAdUnitId, "", ""
                    )
                    // The paid handler receives this strategy so it can read openAdUnitId at the
                    // time the event fires.
                    ad.setOnPaidEventListener { value ->
                        onAppOpenPaidEvent(
                            ad,
                            this@AdMobAdStrategy,
                            value
                        )
                    }
                }
            },
        )
    }

    /**
     * Anything other than a RewardedAd fails at once with code -1 and empty strings. Otherwise the
     * screen callbacks forward the ad source name and adapter name to the listener.
     */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        showListener: RewardedAdShowListener
    ) {
        if (ad !is RewardedAd) {
            showListener.onRewardedAdShowFailed("", "", -1, "")
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                showListener.onRewardedAdClosed(
                    ad.responseInfo.loadedAdapterResponseInfo?.adSourceName,
                    ad.responseInfo.mediationAdapterClassName
                )
            }

            override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                showListener.onRewardedAdShowFailed(
                    ad.responseInfo.loadedAdapterResponseInfo?.adSourceName,
                    ad.responseInfo.mediationAdapterClassName,
                    p0.code,
                    p0.message
                )
            }

            override fun onAdShowedFullScreenContent() {
                showListener.onRewardedAdShown(
                    ad.responseInfo.loadedAdapterResponseInfo?.adSourceName,
                    ad.responseInfo.mediationAdapterClassName
                )
            }
        }
        // The reward callback given to show drives onRewardedAdCompleted, separately from the
        // closed callback.
        ad.show(
            activity
        ) { _ -> onRewardedUserEarned(showListener, ad) }
    }

    /**
     * Only an AdView can be loaded; any other view fails with code -1. The width for the adaptive
     * banner is passed in dp.
     */
    override fun loadBannerAd(
        context: Context,
        adView: View,
        adWidth: Int,
        adHeight: Int,
        adUnitId: String,
        loadListener: BannerAdLoadListener
    ) {
        if (adView !is AdView) {
            loadListener.onAdLoadFailed(-1, "")
            return
        }
        adView.adUnitId = adUnitId
        // Screen metrics come from the system Resources, not from the passed context.
        val displayMetrics = Resources.getSystem().displayMetrics
        val density = displayMetrics.density
        // A width of 0 means full screen width. For example, 1080 px at density 2.75 gives 392.7,
        // truncated to 392 dp; an adWidth of 720 at density 2.0 gives 360 dp.
        adView.setAdSize(
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                context,
                ((if (adWidth == 0) displayMetrics.widthPixels else adWidth) / density).toInt()
            )
        )

        // The listener is set before loadAd, so no load callback is missed.
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(p0: LoadAdError) {
                p0.toString()
                AdManager.reportAdMobError(adUnitId, "readFooter", p0.code, p0.message)
                AdManager.reportAdEvent(
                    "admob_ad_load_fail",
                    "05",
                    "page_banner",
                    null,
                    null,
                    null,
                    p0.code.toString()
                )
                loadListener.onAdLoadFailed(p0.code, p0.message)
            }

            override fun onAdLoaded() {
                val adapterClassName = adView.responseInfo?.mediationAdapterClassName ?: ""
                AdManager.reportAdEvent(
                    "admob_ad_load_success",
                    "04",
                    "page_banner",
                    adapterClassName,
                    adUnitId
                )
                // The paid handler is bound again on every successful load of this view, replacing
                // the previous one.
                adView.setOnPaidEventListener { value -> onBannerPaidEvent(adView, adUnitId, value) }
                loadListener.onAdLoaded()
            }
        }

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Reports the request event, then builds the request, adding the content URL only when
     * adContentUrl is not blank, and loads. Results go to loadListener and AdManager.
     */
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        adContentUrl: String,
        placementId: String,
        loadListener: RewardedAdLoadListener
    ) {
        val rewardedAdLoadCallback = object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(p0: LoadAdError) {
                p0.toString()
                loadListener.onRewardedAdLoadFailed(p0.code, p0.message)
                AdManager.reportAdEvent(
                    "admob_ad_load_fail", "05", placementId, null, null, null,
                    (p0.code).toString()
                )
                AdManager.reportAdMobError(adUnitId, "rewardAd", p0.code, p0.message) // 上报总体错误信息
            }

            override fun onAdLoaded(p0: RewardedAd) {
                val adapterClassName = p0.responseInfo?.mediationAdapterClassName ?: ""
                // The listener receives the ad before the success event is reported and before the
                // paid handler is attached.
                loadListener.onRewardedAdLoaded(p0)
                AdManager.reportAdEvent(
                    "admob_ad_load_success",
                    "04",
                    placementId,
                    p0.responseInfo.mediationAdapterClassName,
                    adUnitId
                )
                p0.setOnPaidEventListener { value ->
                    onRewardedPaidEvent(
                        placementId,
                        p0,
                        value
                    )
                }
            }
        }
        val request = if (adContentUrl.isBlank()) {
            AdRequest.Builder().build()
        } else {
            AdRequest.Builder().setContentUrl(adContentUrl).build()
        }
        AdManager.reportAdEvent("admob_ad_request", "03", placementId)
        RewardedAd.load(context, adUnitId, request, rewardedAdLoadCallback)
    }

    /**
     * Returns null for any object that is not an AdMob RewardedAd.
     */
    override fun toRewardedAd(ad: Any): RewardedAd? {
        return ad as? RewardedAd
    }

    /**
     * This strategy never yields a MAX rewarded ad, so every input gives null.
     */
    override fun toMaxRewardedAd(ad: Any): MaxRewardedAd? {
        return null
    }

    /**
     * Only a NativeAd is destroyed; null or any other type is ignored.
     */
    override fun destroyNativeAd(ad: Any?, nativeAdLoader: Any?) {
        val natvAd = ad as? NativeAd
        natvAd?.destroy()
    }

    /**
     * Each banner lifecycle call acts only when the view is an AdView; other views are ignored.
     */
    override fun pauseBannerAd(adView: View) {
        (adView as? AdView)?.pause()
    }

    override fun destroyBannerAd(adView: View) {
        (adView as? AdView)?.destroy()
    }

    override fun resumeBannerAd(adView: View) {
        (adView as? AdView)?.resume()
    }

    /**
     * Only records the unit id and content URL that later app-open loads use; nothing is loaded or
     * shown here.
     */
    override fun showOpenAd(openAdId: String, openAdContentUrl: String) {
        this.openAdUnitId = openAdId
        this.openAdContentUrl = openAdContentUrl
    }

    /**
     * Tries to show the cached app-open ad on the currently started activity. Nothing happens when
     * there is no such activity or it is a SplashActivity.
     */
    override fun preloadAd() {
        val activity = Global.getStartedActivity()
        if (activity != null && activity !is SplashActivity) {
            showAppOpenAd(activity)
        }
    }

    /**
     * Restarting the interval clock here means a show is allowed no sooner than the configured
     * interval after each load.
     */
    override fun releaseAd() {
        lastShowTimeMillis = System.currentTimeMillis()
        // Uses the started activity as the load context and skips loading when there is none or it
        // is a SplashActivity.
        val activity = Global.getStartedActivity()
        if (activity != null && activity !is SplashActivity) {
            loadAppOpenAd(activity)
        }
    }

    /**
     * Only the first call starts initialization. The flag is set before the coroutine launches, so
     * a second call during startup returns at once.
     */
    override fun initSdk(context: Context, listener: (Boolean, String) -> Unit) {
        if (isSdkInitStarted) return
        isSdkInitStarted = true
        try {
            AdManager.reportAdEvent("admob_sdk_init_start", "01", "")
            // MobileAds.initialize runs inside the global IO coroutine scope and uses the
            // application context rather than the passed one.
            CoroutineUtil.globalIOCoroutineScope.launch {
                MobileAds.initialize(
                    CDApplication.appContext,
                    object : OnInitializationCompleteListener {
                        override fun onInitializationComplete(p0: InitializationStatus) {
                            // Marking the SDK initialized here is what lets loadAppOpenAd proceed.
                            isSdkInitialized = true
                            sdkInitLog = ""
                            val statusMap = p0.adapterStatusMap
                            // Each adapter adds a line, after a leading newline, with its name,
                            // initialization state, description and latency.
                            for (adapterClass in statusMap.keys) {
                                val status = statusMap[adapterClass]
                                sdkInitLog += "\n" + String.format(
                                    "Adapter name: %s, InitializationState: %s, Description: %s, Latency: %d",
                                    adapterClass,
                                    status?.initializationState ?: "",
                                    status?.description ?: "",
                                    status?.latency ?: ""
                                )
                            }
                            // The listener gets true and the collected log before the completion
                            // event is reported.
                            listener(true, sdkInitLog)
                            AdManager.reportAdEvent("admob_sdk_init_complete", "02", "")
                        }
                    },
                )
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Casts to RewardedAd; showRewardedAd only reaches this after its own RewardedAd check.
         */
        private fun onRewardedUserEarned(showListener: RewardedAdShowListener, ad: Any) {
            ad as RewardedAd
            showListener.onRewardedAdCompleted(
                ad.responseInfo.loadedAdapterResponseInfo?.adSourceName,
                ad.responseInfo.mediationAdapterClassName
            )
        }

        /**
         * Reports the paid event with the value in micros, then passes value, currency code and
         * precision to uploadPainEventAdValue.
         */
        private fun onNativePaidEvent(
            placementId: String,
            ad: NativeAd,
            adUnitId: String,
            value: AdValue,
        ) {
            val adapterClassName = ad.responseInfo?.mediationAdapterClassName ?: ""
            AdManager.reportAdEvent(
                "admob_ad_open_success",
                "10",
                placementId,
                adapterClassName,
                adUnitId,
                value.valueMicros.toString()
            )
            AdManager.uploadPainEventAdValue(
                AdPlatform.ADMOB,
                value.valueMicros.toString(),
                value.currencyCode,
                value.precisionType.toString(),
                adUnitId,
                ad.responseInfo?.mediationAdapterClassName
            )
        }

        /**
         * Makes the same two reports as the native handler, but takes the unit id and adapter name
         * from the rewarded ad itself.
         */
        private fun onRewardedPaidEvent(placementId: String, ad: RewardedAd, value: AdValue) {
            AdManager.reportAdEvent(
                "admob_ad_open_success",
                "10",
                placementId,
                ad.responseInfo.mediationAdapterClassName,
                ad.adUnitId,
                value.valueMicros.toString()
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

        private fun onBannerPaidEvent(view: View, adUnitId: String, value: AdValue) {
            // The cast holds because loadBannerAd binds this handler only after confirming the
            // view is an AdView.
            val adapterClassName = (view as AdView).responseInfo?.mediationAdapterClassName ?: ""
            AdManager.reportAdEvent(
                "admob_ad_open_success",
                "10",
                "page_banner",
                adapterClassName,
                adUnitId,
                value.valueMicros.toString()
            )
            AdManager.uploadPainEventAdValue(
                AdPlatform.ADMOB,
                value.valueMicros.toString(),
                value.currencyCode,
                value.precisionType.toString(),
                adUnitId,
                view.responseInfo?.mediationAdapterClassName
            )
        }

        /**
         * Uploads first, then reports. The upload uses the ad's own unit id, while the report
         * reads strategy.openAdUnitId as it is when the event fires.
         */
        private fun onAppOpenPaidEvent(
            ad: AppOpenAd,
            strategy: AdMobAdStrategy,
            value: AdValue
        ) {
            val adapterClassName = ad.responseInfo.mediationAdapterClassName
            AdManager.uploadPainEventAdValue(
                AdPlatform.ADMOB, value.valueMicros.toString(),
                value.currencyCode,
                value.precisionType.toString(),
                ad.adUnitId,
                adapterClassName
            )
            AdManager.reportAdEvent(
                "admob_ad_open_success",
                "10",
                "opening",
                adapterClassName,
                strategy.openAdUnitId,
                value.valueMicros.toString(),
                ""
            )
        }
    }
}
