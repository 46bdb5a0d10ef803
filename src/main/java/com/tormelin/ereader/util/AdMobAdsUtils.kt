/*
 * Wraps the Google Mobile Ads SDK for the reader: it gathers UMP consent, starts the SDK once,
 * loads and shows rewarded ads and chapter-end native ads, and reports each step as an event. A
 * rewarded load passes through gatherConsent, then handleLoadRewardAd, which waits for initSuccess
 * and hands back a preloaded ad if one is cached for the unit ID, or otherwise loads a fresh one.
 * Preloaded ads live in per-unit caches and are grouped into lists by show place. Entering a place
 * preloads its list, and leaving it releases the ads the new place does not share. After a reward
 * is earned, listeners are notified through LiveEventBus and the unit's cache is refilled.
 */
package com.tormelin.ereader.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.annotation.MainThread
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.model.LocalAdMobRewardedAd
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalPreloadRewardedAdCache
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Process-wide singleton, so consent, init and preload state are shared by every caller for the
 * app's lifetime.
 */
object AdMobAdsUtils {
    /**
     * Stays null until initConsent runs. While it is null, gatherConsent decides from the user's
     * hasUmp flag instead of asking UMP.
     */
    private var consentInformation: ConsentInformation? = null
    /**
     * Cached result of canRequestAds. initConsent overwrites it silently, while refreshUmpState
     * posts "admobUMPChanged" only when the value flips.
     */
    private var umpAllowed = false

    /**
     * Set to true once any adapter reports READY and never reset. It gates waitForInitSuccess and
     * reportAdError.
     */
    private var initSuccess = false
    /**
     * Set before MobileAds.initialize is called, so initAds runs at most once even if that call
     * throws or no adapter becomes ready.
     */
    private var initStarted = false
    /**
     * Created on first use from CoroutineUtil and reused by every launch in this object.
     */
    private val mainScope by lazy { createMainScope() }

    private fun createMainScope(): CoroutineScope {
        return CoroutineUtil.mainCoroutineScope()
    }

    // ============预加载相关-START====================================================================================================

    private val preloadIdLists: HashMap<Int, ArrayList<String>> = hashMapOf()
    /**
     * -1 means no place is shown. preloadForPlace sets it, and switchShowPlace compares old and
     * new places by it.
     */
    private var currentShowPlace = -1

    private var preloadTime = 0L

    /**
     * Seconds to keep a place's preloaded ads after leaving it. A missing entry counts as 0
     * (release at once), and a negative value means the ads are never released on leaving.
     */
    private val preloadTimeMap: HashMap<Int, Long> = hashMapOf()

    /**
     * One cache per ad unit ID, shared by every place whose list contains that ID.
     */
    private val preloadCaches: HashMap<String, LocalPreloadRewardedAdCache> = hashMapOf()
    /**
     * Pending delayed-release job per place. preloadForPlace cancels it when that place is entered
     * again, so ads still wanted are not cleared.
     */
    private val preloadJobs: HashMap<Int, Job> = hashMapOf()
    private var preloadEnabled = true

    // ============预加载相关-END====================================================================================================

    /**
     * AdMob SDK 初始化结果
     * */
    private var initResult: String = ""

    /**
     * Takes an immediate umpAllowed snapshot from the locally stored consent, then asks UMP for an
     * update. Success and error both recompute umpAllowed, so a failed update leaves the
     * previously cached consent in effect.
     */
    fun initConsent(activity: Activity) {
        consentInformation =
            UserMessagingPlatform.getConsentInformation(activity.applicationContext)
        umpAllowed = canRequestAds()
        consentInformation?.requestConsentInfoUpdate(
            activity,
            buildConsentRequestParameters(activity),
            { updateConsentStateOnSuccess() },
            { updateConsentStateOnError(it) }
        )
    }

    /**
     * Builder defaults only, with no debug geography or age flags set.
     */
    private fun buildConsentRequestParameters(activity: Activity): ConsentRequestParameters {
        return ConsentRequestParameters.Builder().build()
    }

    private fun updateConsentStateOnSuccess() {
        umpAllowed = canRequestAds()
    }

    private fun updateConsentStateOnError(error: FormError) {
        umpAllowed = canRequestAds()
    }

    /**
     * Returns the cached value; it does not re-query UMP.
     */
    fun isUmpAllowed(): Boolean {
        return umpAllowed
    }

    fun isInitSuccess(): Boolean {
        return initSuccess
    }

    /**
     * 是否完成了UMP校验
     */
    private fun canRequestAds(): Boolean {
        // Only users with hasUmp set must pass UMP's canRequestAds. With no user, or hasUmp false,
        // ads are allowed. With hasUmp true and consentInformation still null, the result is
        // false.
        val legacyGate = if (UserManager.getUser()?.hasUmp == true) {
            consentInformation?.canRequestAds() == true
        } else {
            true
        }
        val canRequest = consentInformation?.canRequestAds() == true
        return legacyGate
    }

    /**
     * 初始化 AdMob SDK
     * */
    fun initAds(app: Application) {
        // One-shot guard. A second call returns even if the first initialization never reached
        // READY.
        if (initStarted) {
            return
        }
        initStarted = true
        try {
            // Passes an empty placement, so the event carries no ad_placement parameter.
            reportAdEvent("admob_sdk_init_start", "01", "")
            MobileAds.initialize(app, object : OnInitializationCompleteListener {
                override fun onInitializationComplete(initializationStatus: InitializationStatus) {
                    val adapters = initializationStatus.adapterStatusMap
                    // Builds a summary such as "adapterA: READY, adapterB: NOT_READY" using
                    // joinToString's default ", " separator; it is later attached to error
                    // reports.
                    val initInfo = adapters.entries.joinToString { (adapter, status) ->
                        "$adapter: ${status.initializationState}"
                    }
                    // Success needs at least one READY adapter. If none is ready, initSuccess
                    // stays false and every waitForInitSuccess call times out.
                    if (adapters.values.any { it.initializationState == AdapterStatus.State.READY }) {
                        initSuccess = true
                        reportAdEvent("admob_sdk_init_end", "02", "")
                    }
                    initResult = initInfo
                }
            })
        } catch (_: Exception) {
        }
    }

    /**
     * 加载激励广告
     * */
    fun loadRewardedAd(
        activity: Activity,
        localRewardedAd: LocalAdMobRewardedAd,
        loadSuccessIndex: Int,
        rawParamsMap: HashMap<String, String>,
        listener: OnLoadRewardedAdListener,
        localNdActionExtraParams: LocalNdActionExtraParams?
    ) {
        // loadSuccessIndex picks the unit ID from the ad's list. For example, list [A, B] with
        // index 2 gives null from getOrNull, and the listener gets onAdLoadFailed(null).
        try {
            val idList = localRewardedAd.getAdUnitIdList()
            if (idList.isNullOrEmpty()) {
                listener.onAdLoadFailed(null)
                return
            }
            val unitId = idList.getOrNull(loadSuccessIndex)
            if (unitId.isNullOrBlank()) {
                listener.onAdLoadFailed(null)
                return
            }
            // The load continues only inside the consent callback, which may run later, after UMP
            // responds or its form closes.
            gatherConsent(activity, object : OnConsentGatheringCompleteListener {
                override fun onConsentGathered(
                    canLoadAd: Boolean, consentGatheringError: FormError?
                ) {
                    handleLoadRewardAd(
                        activity,
                        unitId,
                        localRewardedAd,
                        loadSuccessIndex,
                        rawParamsMap,
                        listener,
                        localNdActionExtraParams
                    )
                }
            })
        } catch (_: Exception) {
            // A synchronous exception is reported as a failure with a null error, the same as
            // invalid input.
            listener.onAdLoadFailed(null)
        }
    }

    /**
     * 加载章节尾部原生广告
     * */
    fun loadChapterEndNativeAd(
        context: Context,
        loadSuccessIndex: Int,
        adList: ArrayList<ChapterEndAd>,
        listener: OnLoadChapterEndNativeAdListener
    ) {
        try {
            if (adList.isNullOrEmpty()) {
                listener.onAdLoadFailed(null)
                return
            }
            val ad = adList.getOrNull(loadSuccessIndex)
            if (ad == null) {
                listener.onAdLoadFailed(null)
                return
            }
            // Uses the unit ID of the ChapterEndAd at the chosen index.
            handleLoadChapterEndNativeAd(
                context,
                ad.getUnitID(),
                loadSuccessIndex,
                adList,
                listener
            )
        } catch (_: Exception) {
            listener.onAdLoadFailed(null)
        }
    }

    @SuppressLint("MissingPermission")
    private fun handleLoadChapterEndNativeAd(
        context: Context,
        adUnitID: String,
        loadSuccessIndex: Int,
        adList: ArrayList<ChapterEndAd>,
        listener: OnLoadChapterEndNativeAdListener
    ) {
        try {
            // Request event for the native chapter-end slot, reported before the asynchronous load
            // starts.
            reportAdEvent("admob_ad_request", "03", "chapter_end_native")
            // A successful load goes to onChapterEndNativeAdLoaded and a failed one to
            // listener.onAdLoadFailed with the SDK error. The loader itself is not kept.
            val adLoader = AdLoader.Builder(context, adUnitID)
                .forNativeAd { nativeAd ->
                    onChapterEndNativeAdLoaded(adUnitID, context, listener, nativeAd)
                }.withAdListener(
                    object : AdListener() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            listener.onAdLoadFailed(loadAdError)
                        }
                    }
                )
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
            // loadAd returns at once, so the placement tracking below is sent when the request is
            // made, not when the ad arrives.
            adLoader.loadAd(AdRequest.Builder().build())
            val placementAdvertisingCapabilityMap = hashMapOf<String, Any?>(
                "position" to 50350100L,
                "modulename" to "chapterEndNativeAd",
                "adunitid" to adUnitID,
                "type" to 6,
                "serial" to 1
            )
            // The map values are passed to SensorsDataHelper as they stand.
            SensorsDataHelper.trackAdPlacementEvent(placementAdvertisingCapabilityMap)
        } catch (_: Exception) {
            listener.onAdLoadFailed(null)
        }
    }

    private fun onChapterEndNativeAdLoaded(
        adUnitId: String,
        context: Context,
        listener: OnLoadChapterEndNativeAdListener,
        nativeAd: NativeAd
    ) {
        // Empty string when there is no response info or no adapter name, so reportAdEvent leaves
        // out ad_source.
        val adMobAdapterName = nativeAd.responseInfo?.mediationAdapterClassName ?: ""
        // The unit ID goes into the adResponseId slot, so it is reported as ad_response_id.
        reportAdEvent("admob_ad_load_success", "04", "chapter_end_native", adMobAdapterName, adUnitId)
        // If the activity is gone or being recreated, the ad is destroyed and the listener gets
        // neither onAdLoaded nor onAdLoadFailed.
        if (context is Activity && (context.isDestroyed || context.isFinishing || context.isChangingConfigurations)) {
            nativeAd.destroy()
            return
        }
        // The paid listener is attached before the ad reaches the listener, so revenue from its
        // impressions is always reported.
        nativeAd.setOnPaidEventListener { adValue ->
            onChapterEndNativePaid(nativeAd, adUnitId, adValue)
        }
        listener.onAdLoaded(nativeAd)
    }

    private fun onChapterEndNativePaid(
        nativeAd: NativeAd,
        adUnitId: String,
        adValue: AdValue
    ) {
        val adMobAdapterName = nativeAd.responseInfo?.mediationAdapterClassName ?: ""
        // The revenue is reported in micros as a string, such as "15000" for an AdValue of 15000
        // micros.
        reportAdEvent("admob_ad_open_success", "10", "chapter_end_native", adMobAdapterName, adUnitId, adValue.valueMicros.toString())
        uploadPaidAdValue(adValue, adUnitId, nativeAd.responseInfo?.mediationAdapterClassName)
    }

    /**
     * Launches on the IO dispatcher so that SDK callbacks return at once while the upload runs in
     * the background.
     */
    fun uploadPaidAdValue(
        adValue: AdValue,
        adUnitId: String?,
        adapterClassName: String?
    ) {
        mainScope.launch(Dispatchers.IO) {
            CDAdFirebaseReporter.reportPaidAdValue(adValue, adUnitId, adapterClassName)
        }
    }

    /**
     * Drops only the stored ad for that unit ID; an unknown ID is ignored.
     */
    fun clearRewardedAdCache(adUnitId: String) {
        val preloadCache = preloadCaches[adUnitId] ?: return
        preloadCache.setRewardedAd(null)
    }

    /**
     * 切换展示位置，释放旧位置上新位置不再使用的预加载广告
     * */
    fun switchShowPlace(previousShowPlace: Int, newShowPlace: Int) {
        // Worked case: previous place 1 has [A, B, C], new place 2 has [B], and the release time
        // is 10. Then A and C are cleared after 10 s and B stays. With 0 they are cleared at once,
        // and with a negative value nothing is cleared.
        if (previousShowPlace == newShowPlace) {
            return
        }
        val previousIds = preloadIdLists[previousShowPlace]
        if (previousIds.isNullOrEmpty()) {
            return
        }
        val releaseSecond = preloadTimeMap[previousShowPlace] ?: 0L
        if (releaseSecond < 0L) {
            return
        }
        // A new place with no list keeps nothing, so every ID of the previous place is released.
        val newIds = preloadIdLists[newShowPlace] ?: arrayListOf()
        val releaseIds = arrayListOf<String>()
        for (id in previousIds) {
            if (newIds.contains(id)) {
                continue
            }
            releaseIds.add(id)
        }
        if (releaseIds.isEmpty()) {
            return
        }
        if (releaseSecond == 0L) {
            releaseIds.toString()
            clearPreloadedCaches(previousShowPlace, releaseIds)
            return
        }
        // The job is stored under the previous place, so re-entering that place cancels the job
        // through preloadForPlace.
        delayReleaseRewardedAdCache(previousShowPlace, releaseSecond, releaseIds)
    }

    /**
     * Order matters: first cancel this place's pending release, then switch places (which may
     * schedule a release for the old one), then preload every ID that has a cache.
     */
    fun preloadForPlace(context: Context, place: Int) {
        if (!canRequestAds()) {
            return
        }
        val preloadIds = preloadIdLists[place]
        if (preloadIds.isNullOrEmpty()) {
            return
        }
        // Cancelling here keeps the ads when the user returns before the release delay ends.
        val oldJob = preloadJobs[place]
        if (oldJob != null) {
            oldJob.cancel()
            preloadJobs.remove(place)
            preloadJobs.size.toString()
            preloadJobs.toString()
        }
        val oldShowPlace = currentShowPlace
        currentShowPlace = place
        // Returns early when the place is unchanged, so preloading the same place twice releases
        // nothing.
        switchShowPlace(oldShowPlace, currentShowPlace)
        // IDs without a cache entry are skipped.
        preloadIds.forEach { preloadId ->
            val preloadRewardedAdCache = preloadCaches[preloadId] ?: return@forEach
            tryPreloadRewardedAd(context, preloadId, preloadRewardedAdCache)
        }
    }

    /**
     * 尝试预加载激励广告
     * */
    @MainThread
    private fun tryPreloadRewardedAd(
        context: Context,
        preloadId: String?,
        preloadRewardedAdCache: LocalPreloadRewardedAdCache
    ) {
        // Does nothing without consent, while a load is running, when an ad is already held, or
        // when the ID is empty.
        if (!canRequestAds()) {
            return
        }
        if (preloadRewardedAdCache.isLoadingAd() || preloadRewardedAdCache.isAdAvailable() || preloadId.isNullOrEmpty()) {
            if (preloadRewardedAdCache.isLoadingAd()) {
                return
            }
            preloadRewardedAdCache.isAdAvailable()
            return
        }
        preloadRewardedAdCache.getContentUrl()
        // The loading flag is set before the request, so overlapping calls stop at the check
        // above. Both callbacks clear it again.
        preloadRewardedAdCache.setLoadingAd(true)
        preloadRewardedAdCache.setRewardedAd(null)
        // Adds the cache's content URL to the request only when it is non-blank.
        val request: AdRequest = if (preloadRewardedAdCache.getContentUrl()?.isNotBlank() == true) {
            AdRequest.Builder().setContentUrl(preloadRewardedAdCache.getContentUrl()!!).build()
        } else {
            AdRequest.Builder().build()
        }
        reportAdEvent("admob_ad_request", "03", "reward_load_ready")
        val finalRequest = request
        // preloadId was checked as non-empty above, so toString() passes the ID itself.
        RewardedAd.load(
            context,
            preloadId.toString(),
            finalRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    reportAdEvent(
                        "admob_ad_load_success",
                        "04",
                        "reward_load_ready",
                        ad.responseInfo.mediationAdapterClassName ?: "",
                        preloadId
                    )
                    // Stores the ad under the monitor shared with takeRewardedAd, then attaches
                    // the paid listener that reports revenue for this preload slot.
                    savePreloadRewardedAd(preloadRewardedAdCache, ad)
                    ad.setOnPaidEventListener { adValue ->
                        val preResponseInfo = ad.responseInfo
                        val preAdapterClassName = preResponseInfo.mediationAdapterClassName
                        reportAdEvent(
                            "admob_ad_open_success",
                            "10",
                            "reward_load_ready",
                            preAdapterClassName,
                            preloadId,
                            adValue.valueMicros.toString()
                        )
                        uploadPaidAdValue(
                            adValue,
                            preloadId,
                            preResponseInfo.mediationAdapterClassName
                        )
                    }
                }

                // Reports the failure with its error code, then clears the loading flag so a later
                // tryPreloadRewardedAd can retry.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    val adapterClassName = adError.responseInfo?.mediationAdapterClassName ?: ""
                    reportAdEvent(
                        "admob_ad_load_fail",
                        "08",
                        "reward_load_ready",
                        adapterClassName,
                        preloadId,
                        "",
                        adError.code.toString()
                    )
                    reportAdError(preloadId, "reward_load_ready", adError)

                    preloadRewardedAdCache.setLoadingAd(false)
                    preloadRewardedAdCache.setRewardedAd(null)
                }
            }
        )
    }

    /**
     * Synchronized on the object's monitor, the same lock takeRewardedAd uses, so a take cannot
     * see a cache that is only partly updated.
     */
    @Synchronized
    private fun savePreloadRewardedAd(
        preloadRewardedAdCache: LocalPreloadRewardedAdCache,
        newRewardedAd: RewardedAd
    ) {
        preloadRewardedAdCache.setLoadingAd(false)
        preloadRewardedAdCache.setRewardedAd(newRewardedAd)
        preloadRewardedAdCache.setLoadTime(Date().time)
    }

    /**
     * Runs on the main scope. If init does not succeed within about 33 s, the listener gets
     * onAdLoadFailed(null).
     */
    private fun handleLoadRewardAd(
        activity: Activity,
        unitId: String,
        localRewardedAd: LocalAdMobRewardedAd,
        loadSuccessIndex: Int,
        rawParamsMap: HashMap<String, String>,
        listener: OnLoadRewardedAdListener,
        localNdActionExtraParams: LocalNdActionExtraParams?
    ) {
        mainScope.launch {
            val placementId = localNdActionExtraParams?.getAdmobReportToFirebasePlacementId() ?: ""
            if (!waitForInitSuccess(placementId)) {
                listener.onAdLoadFailed(null)
                return@launch
            }
            // 优先使用预加载的广告
            val preloadedAd = takeRewardedAd(unitId)
            // takeRewardedAd has already reset the cache, so the same preloaded ad is never handed
            // out twice. No request event is sent on this path.
            if (preloadedAd != null) {
                listener.onAdLoaded(preloadedAd)
                return@launch
            }
            reportAdEvent("admob_ad_request", "03", placementId)
            // A fresh load uses the caller's activity and a plain request, and its result is not
            // cached.
            RewardedAd.load(
                activity,
                unitId,
                AdRequest.Builder().build(),
                object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        val adMobAdapterName =
                            rewardedAd.responseInfo.mediationAdapterClassName ?: ""
                        reportAdEvent(
                            "admob_ad_load_success",
                            "04",
                            placementId,
                            adMobAdapterName,
                            unitId
                        )
                        listener.onAdLoaded(rewardedAd)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        val adapterClassName =
                            loadAdError.responseInfo?.mediationAdapterClassName.orEmpty()
                        reportAdEvent(
                            "admob_ad_load_fail",
                            "08",
                            placementId,
                            adapterClassName,
                            unitId,
                            "",
                            loadAdError.code.toString()
                        )
                        // Reports to the error tracker as well as the event stream before the
                        // listener is told.
                        reportAdError(unitId, placementId, loadAdError)
                        listener.onAdLoadFailed(loadAdError)
                    }
                })
        }
    }

    /**
     * 上报成功后检查并加载新的预加载广告
     * */
    private suspend fun checkNewPreloadAdInfoAndLoadNewAfterReportSuccess(
        context: Context,
        unitId: String
    ) {
        // Looks up the cache on IO, then switches to Main because tryPreloadRewardedAd is marked
        // @MainThread.
        withContext(Dispatchers.IO) {
            val preloadRewardedAdCache = preloadCaches[unitId] ?: return@withContext
            withContext(Dispatchers.Main) {
                tryPreloadRewardedAd(context, unitId, preloadRewardedAdCache)
            }
        }
    }

    /**
     * The content callback must be set before show(). Dismiss, show-failure and show-success
     * events are only reported; the caller gets no callback from them.
     */
    fun showRewardedAd(
        rewardedAd: RewardedAd,
        unitId: String,
        activity: Activity,
        localRewardedAd: LocalAdMobRewardedAd,
        rawParamsMap: HashMap<String, String>,
        localNdActionExtraParams: LocalNdActionExtraParams?
    ) {
        rewardedAd.setFullScreenContentCallback(
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    reportAdEvent(
                        "admob_ad_dismiss",
                        "11",
                        localNdActionExtraParams?.getAdmobReportToFirebasePlacementId() ?: ""
                    )
                }

                // reportAdError filters some show failures, such as an ad already shown or an app
                // in the background.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    reportAdError(
                        unitId,
                        localNdActionExtraParams?.getAdmobReportToFirebasePlacementId() ?: "",
                        adError
                    )
                }

                override fun onAdShowedFullScreenContent() {
                    val adMobAdapterName =
                        rewardedAd.responseInfo.mediationAdapterClassName ?: ""
                    reportAdEvent(
                        "admob_ad_open_success",
                        "10",
                        localNdActionExtraParams?.getAdmobReportToFirebasePlacementId() ?: "",
                        adMobAdapterName,
                        unitId
                    )
                }
            }
        )
        // The reward lambda runs when the SDK grants the reward, which is separate from dismissal.
        rewardedAd.show(activity) { rewardItem ->
            onRewardEarned(
                localNdActionExtraParams,
                rewardedAd,
                unitId,
                activity,
                localRewardedAd,
                rawParamsMap,
                rewardItem
            )
        }
    }

    private fun onRewardEarned(
        localNdActionExtraParams: LocalNdActionExtraParams?,
        rewardedAd: RewardedAd,
        unitId: String,
        activity: Activity,
        localRewardedAd: LocalAdMobRewardedAd,
        rawParamsMap: HashMap<String, String>,
        it: RewardItem
    ) {
        // Reads the adapter name from the shown ad for the reward event.
        val adMobAdapterName =
            rewardedAd.responseInfo.mediationAdapterClassName ?: ""
        reportAdEvent(
            "admob_reward_earn",
            "13",
            localNdActionExtraParams?.getAdmobReportToFirebasePlacementId() ?: "",
            adMobAdapterName,
            unitId
        )
        // 用户获得了广告提供的奖励
        handleRewardAdSuccess(
            activity,
            unitId,
            localRewardedAd,
            rawParamsMap,
            localNdActionExtraParams
        )
    }

    /**
     * The afterViewObtainType codes are compared as strings. "3" always notifies and refills, "4"
     * does so only when rawParamsMap has entries, and any other value does nothing.
     */
    private fun handleRewardAdSuccess(
        activity: Activity,
        unitId: String,
        localRewardedAd: LocalAdMobRewardedAd,
        rawParamsMap: HashMap<String, String>,
        localNdActionExtraParams: LocalNdActionExtraParams?
    ) {
        if (localRewardedAd.getAfterViewObtainType() == "3") {
            mainScope.launch {
                reportWatchRewardAdSuccess(localNdActionExtraParams)
                // Refills this unit's preload cache, since taking the ad emptied it.
                checkNewPreloadAdInfoAndLoadNewAfterReportSuccess(activity, unitId)
            }
        } else if (localRewardedAd.getAfterViewObtainType() == "4") {
            mainScope.launch {
                if (rawParamsMap.isEmpty()) {
                    return@launch
                }
                reportWatchRewardAdSuccess(localNdActionExtraParams)
                checkNewPreloadAdInfoAndLoadNewAfterReportSuccess(activity, unitId)
            }
        }
    }

    /**
     * Nothing is sent if the name or the sequence is blank. Optional fields are added only when
     * non-blank, so reportAdEvent("admob_ad_request", "03", "") sends just {flow_seq=03}.
     */
    fun reportAdEvent(
        eventName: String,
        flowSeq: String,
        placementId: String,
        adSource: String? = "",
        adResponseId: String? = "",
        adValue: String? = "",
        errorCode: String? = ""
    ) {
        if (!eventName.isBlank() && !flowSeq.isBlank()) {
            val params = HashMap<String, String>()
            params["flow_seq"] = flowSeq
            if (!placementId.isBlank()) {
                params["ad_placement"] = placementId
            }
            if (!adSource.isNullOrBlank()) {
                params["ad_source"] = adSource
            }
            if (!adResponseId.isNullOrBlank()) {
                params["ad_response_id"] = adResponseId
            }
            if (!adValue.isNullOrBlank()) {
                params["ad_value"] = adValue
            }
            if (!errorCode.isNullOrBlank()) {
                params["error_code"] = errorCode
            }
            // The map goes to ReportManager with the fixed argument 4.
            ReportManager.reportEvent(eventName, params, 4)
        }
    }

    /**
     * 上报广告错误
     */
    fun reportAdError(
        unitId: String?,
        from: String,
        adError: AdError
    ) {
        // Errors are tracked only after init succeeded. Three known message texts are dropped, and
        // any exception while tracking is swallowed.
        if (initSuccess) {
            try {
                if (adError.message.orEmpty()
                        .contains("The ad has already been shown") || adError.message.orEmpty()
                        .contains("Invalid template ID") || adError.message.orEmpty()
                        .contains("The ad can not be shown when app is not in foreground")
                ) {

                } else {
                    // Code and message are passed as separate fields, next to adError.toString()
                    // and the init summary from initResult.
                    val rawParams = HashMap<String, Any>()
                    rawParams["bizErrorCode"] = adError.code
                    rawParams["bizErrorMessage"] = adError.message
                    SensorsDataHelper.trackErrorEvent(
                        "AdMobAdError",
                        adError.toString(),
                        unitId.orEmpty(),
                        from,
                        "AdMob SDK 初始化结果：${initResult}",
                        rawParams
                    )
                }
            } catch (throwable: Exception) {
                // do nothing
            }
        }
    }

    /**
     * 通知各页面激励广告上报成功
     * */
    private fun reportWatchRewardAdSuccess(localNdActionExtraParams: LocalNdActionExtraParams?) {
        // The target routes the events. "bookshelf" and "sendgift" get only their own event, and
        // every other target gets the general success events. The WebView event is posted in all
        // cases.
        val target = localNdActionExtraParams?.getWatchRewardAdTarget() ?: ""

        if (target == "bookshelf") {
            LiveEventBus.get("watchRewardAdReportSuccessTargetBookshelf")
                .post(Unit)
        } else if (target == "sendgift") {
            LiveEventBus.get("watchRewardAdReportSuccessTargetRewardGift")
                .post(Unit)
        } else {
            // Only the read-page popup task starts the watch-ad cooldown.
            if (target == "readPagePopupTask") {
                WatchAdTaskCoolingManager.startCooling()
            }
            // Defaults to true when the params are null or give no value.
            val needFreeze =
                localNdActionExtraParams?.getWatchRewardAdNeedFreeze() ?: true
            LiveEventBus.get("watchRewardAdReportSuccess")
                .post(needFreeze)
            LiveEventBus.get("notifyBookshelfWatchAdTaskUpdate")
                .post(Unit)
        }
        LiveEventBus.get("webViewWatchRewardAdReportSuccess")
            .post(Unit)
    }

    // ============预加载方式-START====================================================================================================

    @Synchronized
    fun takeRewardedAd(preloadId: String): RewardedAd? {
        // Returns the ad only when the cache says it is available, then resets the cache, so a
        // second call returns null until a new preload finishes.
        val preloadCache = preloadCaches[preloadId] ?: return null
        return if (!preloadCache.isAdAvailable()) {
            null
        } else {
            preloadCache.getRewardedAd().also {
                preloadCache.reset()
            }
        }
    }

    /**
     * Checks the place-to-ID lists, not whether any ad is actually cached.
     */
    fun hasPreloadCaches(): Boolean {
        return preloadIdLists.isNotEmpty()
    }

    /**
     * On IO, waits up to about 33 s for init, then calls realRequestPreloadRewardedAdInfo whether
     * or not the wait succeeded.
     */
    fun startPreloadRequest() {
        mainScope.launch(Dispatchers.IO) {
            waitForInitSuccess("preload_rewarded_ad_info")
            realRequestPreloadRewardedAdInfo()
        }
    }

    private suspend fun realRequestPreloadRewardedAdInfo() {
        withContext(Dispatchers.IO) {
        }
    }

    /**
     * 预加载广告，并在指定的延时时间后回收
     * */
    private fun delayReleaseRewardedAdCache(
        place: Int,
        releaseSecond: Long,
        preloadRewardedAdIdList: ArrayList<String>
    ) {
        // The delay is given in ms, so a release time of 10 gives 10000 ms. The job removes its
        // own entry before clearing, and cancelling it during the delay leaves the caches
        // untouched.
        val job = mainScope.launch(Dispatchers.IO) {
            delay(releaseSecond * 1000L)
            preloadJobs.remove(place)
            clearPreloadedCaches(
                place = place,
                preloadRewardedAdIdList = preloadRewardedAdIdList
            )
        }
        preloadJobs[place] = job
    }

    /**
     * Nulls the stored ad for each listed ID and skips unknown IDs, then asks AppBizDataManager
     * for a refresh after 5000 ms.
     */
    private fun clearPreloadedCaches(place: Int, preloadRewardedAdIdList: ArrayList<String>) {
        preloadRewardedAdIdList.forEach preloadForEach@{
            val preloadCache = preloadCaches[it] ?: return@preloadForEach
            preloadCache.setRewardedAd(null)
        }
        preloadRewardedAdIdList.toString()
        AppBizDataManager.refreshBizDataDelayed(5000L)
    }

    /**
     * Checks the flag 11 times with a 3 s delay after each check, so a failed init returns false
     * after 33 s. A flag that becomes true returns true at the next check.
     */
    suspend fun waitForInitSuccess(place: String): Boolean {
        return try {
            repeat(11) {
                if (initSuccess) {
                    return true
                }
                delay(3000L)
            }
            false
        } catch (_: Exception) {
            // 出现异常时按初始化成功处理
            true
        }
    }

    /**
     * 重新请求预加载广告配置
     * */
    fun retryPreloadRewardedAdInfo() {
        // Unlike startPreloadRequest, this does not wait for SDK init.
        mainScope.launch(Dispatchers.IO) {
            realRequestPreloadRewardedAdInfo()
        }
    }

    /**
     * Place -1 has no list, so all of the current place's ads are released under its delay rule.
     * currentShowPlace itself is left unchanged.
     */
    fun resetShowPlace() {
        switchShowPlace(currentShowPlace, -1)
    }

    // ============预加载方式-END====================================================================================================

    interface OnConsentGatheringCompleteListener {
        /**
         * canLoadAd is false only on the no-UMP-info path for hasUmp users or when the consent
         * update fails. The error is set when UMP reports one.
         */
        fun onConsentGathered(canLoadAd: Boolean, consentGatheringError: FormError?)
    }

    interface OnLoadChapterEndNativeAdListener {
        fun onAdLoaded(ad: NativeAd)
        /**
         * A null error means the load failed before the SDK was asked, such as on a bad index or
         * an exception.
         */
        fun onAdLoadFailed(loadAdError: LoadAdError?)
    }

    interface OnLoadRewardedAdListener {
        fun onAdLoaded(ad: RewardedAd)
        /**
         * A null error means validation failed, an exception was thrown, or init did not succeed
         * in time.
         */
        fun onAdLoadFailed(loadAdError: LoadAdError?)
    }

    /**
     * Three paths: report at once when ads are already allowed, decide from the user when no
     * consent info exists, or update consent and show the form if required. Each path ends with
     * refreshUmpState.
     */
    fun gatherConsent(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        if (canRequestAds()) {
            onConsentGatheringCompleteListener.onConsentGathered(true, null)
            refreshUmpState()
            return
        }
        // Copied to a local so the null check below smart-casts.
        var consentInformation = consentInformation
        if (consentInformation == null) {
            // Users with hasUmp get false and others get true; with no user at all, the answer is
            // true.
            UserManager.getUser()?.let {
                onConsentGatheringCompleteListener.onConsentGathered(!it.hasUmp, null)
            } ?: run { onConsentGatheringCompleteListener.onConsentGathered(true, null) }
            refreshUmpState()
            return
        }
        consentInformation.requestConsentInfoUpdate(
            activity,
            buildConsentRequestParameters(activity),
            { showConsentFormIfRequired(activity, onConsentGatheringCompleteListener) },
            { error -> notifyConsentGatheringFailed(onConsentGatheringCompleteListener, error) }
        )
    }

    private fun showConsentFormIfRequired(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        // Shows the form only if UMP requires one. The callback counts as gathered even when it
        // carries a load or show error.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { loadAndShowError ->
            notifyConsentGatheringSucceeded(onConsentGatheringCompleteListener, loadAndShowError)
        }
    }

    private fun notifyConsentGatheringFailed(
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener,
        error: FormError?
    ) {
        error?.toString()
        // A failed consent update reports canLoadAd as false and passes the error on.
        onConsentGatheringCompleteListener.onConsentGathered(false, error)
        refreshUmpState()
    }

    private fun notifyConsentGatheringSucceeded(
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener,
        error: FormError?
    ) {
        error?.toString()
        onConsentGatheringCompleteListener.onConsentGathered(true, error)
        refreshUmpState()
    }

    /**
     * Recomputes consent and posts "admobUMPChanged" only when the allowed state changes, so
     * repeated calls with the same result stay silent.
     */
    private fun refreshUmpState() {
        val newAllowed = canRequestAds()
        if (umpAllowed != newAllowed) {
            umpAllowed = newAllowed
            LiveEventBus.get("admobUMPChanged").post(Unit)
        }
    }
}
