/*
 * Picks one ad SDK strategy (AdMob when the user's adInitType is 1, AppLovin MAX otherwise),
 * starts it once, and routes every rewarded, native and banner call through it, so before
 * initAdStrategy runs those calls do nothing or return null. Rewarded ads are preloaded per screen
 * place: placeAdUnitIdMap lists the unit ids of a place, preloadCacheMap holds one cache per unit,
 * and switching place releases the old place's ads at once, later, or never, per
 * placeReleaseSecondMap. A rewarded load first takes a preloaded ad and otherwise waits for SDK
 * init and loads a fresh one. Revenue, errors, flow events and reward results are reported to the
 * server, Sensors or LiveEventBus.
 */
package com.tormelin.ereader.ads

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.annotation.MainThread
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalPreloadRewardedAdCache
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Date

object AdManager {
    internal var lastAdRequestTime: Long = 0L
    /**
     * Kept so a new foreground run cancels the previous one before starting.
     */
    private var foregroundAdJob: Job? = null
    /**
     * Set by the SDK init callback, which may come after initAdStrategy returns;
     * checkAndWaitInitSuccess polls it.
     */
    private var adInitSuccess = false
    /**
     * Null until initAdStrategy; every delegation below uses ?. so calls made earlier are silently
     * skipped.
     */
    internal var adStrategy: IAdStrategy? = null
    /**
     * Set once by initAdStrategy so the strategy is built once; reportAdMobError also drops errors
     * while it is still false.
     */
    @Volatile
    private var adInitStarted = false
    /**
     * Defaults to MAX until a strategy is chosen, so reportAdEvent reports nothing before init.
     */
    private var currentPlatform: AdPlatform = AdPlatform.APPLOVIN_MAX

    fun getAdPlatform(): AdPlatform = currentPlatform
    /**
     * Message from the SDK init callback, added to the text of every AdMob error report.
     */
    private var initResultMessage: String = ""

    /**
     * Builds the strategy from the user's adInitType and starts its SDK: type 1 gives AdMob, while
     * 2, 3 or a missing user (which defaults to 3) all give MAX, and the init result is stored
     * when the callback fires.
     */
    fun initAdStrategy() {
        if (adInitStarted) return
        adInitStarted = true
        val user = UserManager.getUser()
        val type = user?.adInitType ?: 3
        adStrategy = if (type == 1) {
            AdMobAdStrategy()
        } else {
            MaxAdStrategy()
        }
        currentPlatform = adStrategy!!.getAdPlatform()
        adStrategy!!.initSdk(CDApplication.appContext) { initSuccess, message ->
            adInitSuccess = initSuccess
            initResultMessage = message
        }
    }

    //奖励视频广告id
    internal val firstPreloadAdUnitIds = hashSetOf<String>()

    //总上报
    internal val reportedFirstPreloadIds = hashSetOf<String>()

    /**
     * 場景ID與預加載廣告ID列表映射
     */
    internal val placeAdUnitIdMap = hashMapOf<Int, ArrayList<String>>()
    /**
     * Release delay in seconds per place: negative keeps its ads, 0 or missing clears them at
     * once, positive clears them after that delay.
     */
    internal val placeReleaseSecondMap = hashMapOf<Int, Long>()
    /**
     * Main-thread scope; launches that name no dispatcher run on the main thread.
     */
    private val coroutineScope: CoroutineScope by lazy { CoroutineUtil.mainCoroutineScope() }
    /**
     * One preload cache per ad unit id; each cache holds at most one ad, so places sharing a unit
     * share that ad.
     */
    internal val preloadCacheMap = hashMapOf<String, LocalPreloadRewardedAdCache>()
    /**
     * Pending delayed-release job per place; preloadAdsForPlace cancels it when the place becomes
     * current again.
     */
    internal val placeReleaseJobMap = hashMapOf<Int, Job>()

    /**
     * Runs on IO. For MAX the first-preload report goes out before the revenue upload, which is
     * made through the package-level function of the same name; the full package prefix keeps the
     * call from resolving back to this member.
     */
    fun uploadPainEventAdValue(
        adPlatform: AdPlatform,
        valueMicros: String,
        currencyCode: String,
        precisionType: String,
        adUnitId: String?,
        adapterClassName: String?
    ) {
        coroutineScope.launch(Dispatchers.IO) {
            if (adPlatform == AdPlatform.APPLOVIN_MAX) {
                reportFirstPreloadEvent(valueMicros, currencyCode, precisionType, adUnitId, adapterClassName)
            }
            com.tormelin.ereader.ads.uploadPainEventAdValue(
                adPlatform, valueMicros, currencyCode, precisionType, adUnitId, adapterClassName
            )
        }
    }

    /**
     * A unit is skipped only once it is in both firstPreloadAdUnitIds and reportedFirstPreloadIds,
     * so a unit absent from firstPreloadAdUnitIds is reported on every call.
     */
    fun reportFirstPreloadEvent(
        valueMicros: String,
        currencyCode: String,
        precisionType: String,
        adUnitId: String?,
        adapterClassName: String?
    ) {
        if (adUnitId.isNullOrBlank()) return
        if (firstPreloadAdUnitIds.contains(adUnitId) && reportedFirstPreloadIds.contains(adUnitId)) return
        val jsonObject = JSONObject()
        jsonObject.put("platform", "Max")
        jsonObject.put("valueMicros", valueMicros)
        jsonObject.put("currencyCode", currencyCode)
        jsonObject.put("precisionType", precisionType)
        jsonObject.put("adUnitId", adUnitId)
        jsonObject.put("mediationAdapterClassName", adapterClassName ?: "")
        AppCommonRepository.uploadEvents("FirstPreloadEvent", arrayListOf(jsonObject.toString()), arrayListOf())
        // Recorded only after the upload call returns, so an exception from uploadEvents leaves
        // the unit unreported.
        reportedFirstPreloadIds.add(adUnitId)
    }

    /**
     * Starts the delayed release on IO and records its job under the place, so returning to the
     * place can cancel it.
     */
    private fun delayReleaseRewardedAdCache(
        place: Int,
        releaseSecond: Long,
        preloadRewardedAdIdList: ArrayList<String>
    ) {
        val newJob = coroutineScope.launch(Dispatchers.IO) {
            releaseRewardedAdCacheAfterDelay(releaseSecond, place, preloadRewardedAdIdList)
        }
        placeReleaseJobMap[place] = newJob
    }

    /**
     * 請求預加載廣告信息
     */
    fun requestPreloadRewardedAdInfo() {
        // Fire-and-forget; callers that must wait for the new config use
        // requestPreloadRewardedAdInfoFor instead.
        coroutineScope.launch(Dispatchers.IO) {
            requestPreloadRewardedAdInfoFor()
        }
    }

    /** Re-fetches the preload config (advertise/getPreloadAd); see realRequestPreloadRewardedAdInfo. */
    suspend fun requestPreloadRewardedAdInfoFor() {
        // withContext lets a caller on the main thread suspend until the request finishes.
        withContext(Dispatchers.IO) {
            realRequestPreloadRewardedAdInfo()
        }
    }

    /**
     * -1 means no place is shown; resetShowPlace transfers to -1 to release the current place's
     * ads.
     */
    private var currentShowPlace = -1

    /**
     * Releases the current place's ads under its release rule without changing currentShowPlace.
     */
    internal fun resetShowPlace() {
        transferPreloadAdsToPlace(currentShowPlace, -1)
    }

    internal fun hasPreloadPlaceAds(): Boolean {
        return placeAdUnitIdMap.isNotEmpty()
    }

    /**
     * Releases the previous place's units that the new place does not use. Example: place 5 has
     * [a, b] with 30 seconds, place 7 has [b, c]; moving from 5 to 7 schedules a release of [a]
     * after 30 s, and b stays loaded for place 7.
     */
    private fun transferPreloadAdsToPlace(previousShowPlace: Int, newShowPlace: Int) {
        if (previousShowPlace == newShowPlace) return
        val previousList = placeAdUnitIdMap[previousShowPlace]
        if (previousList.isNullOrEmpty()) {
            return
        }
        // No entry counts as 0, which releases at once.
        val previousReleaseSecond = placeReleaseSecondMap[previousShowPlace] ?: 0L
        // 負數表示該場景的廣告不釋放
        if (previousReleaseSecond < 0) {
            return
        }
        val newPlaceList = placeAdUnitIdMap[newShowPlace] ?: arrayListOf()
        val newPreloadList = arrayListOf<String>()
        previousList.forEach {
            if (newPlaceList.contains(it)) return@forEach
            newPreloadList.add(it)
        }
        // Empty when the new place reuses every unit of the previous one; nothing to release.
        if (newPreloadList.isNullOrEmpty()) {
            return
        }
        if (previousReleaseSecond == 0L) {
            clearPreloadedAdsFor(previousShowPlace, newPreloadList)
        } else {
            delayReleaseRewardedAdCache(previousShowPlace, previousReleaseSecond, newPreloadList)
        }
    }

    /**
     * 嘗試為預加載廣告ID加載預加載廣告
     */
    fun preloadAdsForPlace(context: Context, place: Int) {
        // Nothing is preloaded without ad consent.
        if (!GoogleUMPManager.adsAllowed) return
        val preloadIdList = placeAdUnitIdMap[place]
        if (preloadIdList.isNullOrEmpty()) return
        // The place is about to use its ads again, so a pending release of them is dropped.
        placeReleaseJobMap[place]?.let {
            it.cancel()
            placeReleaseJobMap.remove(place)
        }
        // Must run before currentShowPlace changes, since it reads the old place.
        transferPreloadAdsToPlace(currentShowPlace, place)
        currentShowPlace = place
        // Units with no cache entry are skipped; the others start loading unless already loading
        // or holding an ad.
        preloadIdList.forEach { preloadId ->
            val cache = preloadCacheMap[preloadId] ?: return@forEach
            tryPreloadRewardedAdFor(context, preloadId, cache)
        }
    }

    /**
     * 釋放預加載在場景ID下的廣告實例
     */
    internal fun clearPreloadedAdsFor(
        place: Int,
        preloadRewardedAdIdList: ArrayList<String>
    ) {
        // Only drops the ad reference of each cache; isLoadingAd and loadTime are left as they
        // are.
        preloadRewardedAdIdList.forEach { preloadId ->
            val cache = preloadCacheMap[preloadId] ?: return@forEach
            cache.rewardedAd = null
        }
    }

    internal fun clearPreloadedRewardedAd(adUnitId: String) {
        preloadCacheMap[adUnitId]?.let { cache ->
            cache.rewardedAd = null
        }
    }

    /**
     * Asks the strategy to view the ad as an AdMob and as a MAX rewarded ad and takes the unit id
     * of whichever cast succeeds; null without a strategy or when neither matches.
     */
    fun getAdUnitIdFromAd(ad: Any): String? {
        val admobAd = adStrategy?.toRewardedAd(ad)
        val maxAd = adStrategy?.toMaxRewardedAd(ad)

        return admobAd?.adUnitId ?: (maxAd?.adUnitId)
    }

    /**
     * Synchronized with dispatchPreloadedAdLoaded, so taking and filling a cache never interleave
     * on this object.
     */
    @Synchronized
    fun takePreloadedAd(adUnitId: String): Any? {
        val cache = preloadCacheMap[adUnitId] ?: return null
        // Returns null when the cache reports no usable ad, and the caller then loads a fresh one.
        if (!cache.isAdAvailable()) return null
        val ad = cache.rewardedAd
        // Reset so the same ad is never handed out twice and the cache can preload again.
        cache.reset()
        return ad
    }

    /**
     * 加載奖励视频广告
     * index 当前广告索引
     */
    fun loadRewardedAd(
        activity: Activity,
        localRewardedAdParams: LocalRewardedAdParams,
        index: Int,
        rawParamsMap: HashMap<String, String>,
        listener: RewardedAdLoadListener,
        localNdActionExtraParams: LocalNdActionExtraParams?
    ) {
        // Any exception, including one thrown during consent gathering, ends in the failure
        // callback with -1 and an empty message.
        try {
            // 检查广告单元ID列表是否为空
            val adUnitIds = localRewardedAdParams.adUnitIdList
            if (adUnitIds.isNullOrEmpty()) {
                listener.onRewardedAdLoadFailed(-1, "")
                return
            }
            // 确保索引在有效范围内
            val adUnitId = adUnitIds.getOrNull(index)
            if (adUnitId.isNullOrBlank()) {
                listener.onRewardedAdLoadFailed(-1, "")
                return
            }
            // The load waits for the consent result; refused consent reports failure.
            GoogleUMPManager.gatherConsent(activity) { consentGranted, _ ->
                if (consentGranted) {
                    handleLoadRewardAd(
                        activity,
                        adUnitId,
                        localRewardedAdParams,
                        index,
                        rawParamsMap,
                        listener,
                        localNdActionExtraParams
                    )
                } else {
                    listener.onRewardedAdLoadFailed(-1, "")
                }
            }
        } catch (e: Exception) {
            listener.onRewardedAdLoadFailed(-1, "")
        }
    }

    /**
     * 加載章節末原生廣告
     */
    fun loadChapterEndNativeAd(
        context: Context,
        adUnitId: String,
        listener: NativeAdLoadListener
    ): Any? {
        // Reports the request flow event (AdMob only) before loading, and returns the strategy's
        // loader object, or null without a strategy or after an exception, which is passed to the
        // listener as a failure.
        try {
            // chapter_end_native 私有变量固定为空
            reportAdEvent(
                eventName = "admob_ad_request",
                flowSeq = "03",
                placementId = "chapter_end_native",
            )
            return adStrategy?.loadNativeAd(
                context,
                adUnitId,
                "chapter_end_native",
                ChapterEndNativeAdListener(listener, adUnitId)
            )
        } catch (e: Exception) {
            listener.onNativeAdLoadFailed(-1, "", null)
            return null
        }
    }

    /**
     * 加載書架頁面的原生廣告
     */
    fun loadBookshelfNativeAd(
        context: Context,
        adUnitId: String,
        listener: NativeAdLoadListener
    ): Any? {
        // Unlike the chapter-end loader there is no try/catch here, so strategy exceptions reach
        // the caller.
        return adStrategy?.loadNativeAd(
            context,
            adUnitId,
            "bookshelf_native",
            BookshelfNativeAdListener(listener, adUnitId)
        )
    }

    /**
     * 加載横幅廣告
     */
    fun loadBannerAd(
        context: Context,
        adView: View,
        width: Int,
        height: Int,
        adUnitId: String,
        listener: BannerAdLoadListener
    ) {
        adStrategy?.loadBannerAd(context, adView, width, height, adUnitId, listener)
    }

    /**
     * 銷毀原生廣告
     */
    fun destroyNativeAd(ad: Any?, nativeAdLoader: Any?) {
        // Both arguments are handed to the strategy, which decides what can be destroyed.
        adStrategy?.destroyNativeAd(ad, nativeAdLoader)
    }

    /**
     * 銷毀原生視圖
     */
    fun releaseAdView(adView: View) {
        // Only pauses the banner; destroying it happens in onAdViewHidden.
        adStrategy?.pauseBannerAd(adView)
    }

    /**
     * 當廣告視圖隱藏/回收時調用
     */
    fun onAdViewHidden(adView: View) {
        // Destroys the banner of the view, so a view hidden here must be loaded again to show ads.
        adStrategy?.destroyBannerAd(adView)
    }

    /**
     * 當廣告視圖展示時調用
     */
    fun onAdViewDisplayed(adView: View) {
        // Resumes a banner paused by releaseAdView.
        adStrategy?.resumeBannerAd(adView)
    }

    /**
     * Starts one background load into a cache; the ad arrives later through
     * PreloadRewardedAdListener.
     */
    @MainThread
    internal fun tryPreloadRewardedAdFor(
        context: Context,
        adUnitId: String?,
        preloadRewardedAdCache: LocalPreloadRewardedAdCache
    ) {
        if (!GoogleUMPManager.adsAllowed) return
        // Only one ad can be preloaded at a time.
        if ((preloadRewardedAdCache.isLoadingAd || preloadRewardedAdCache.isAdAvailable()) || adUnitId.isNullOrEmpty()) {
            return
        }
        // Set before the load call so repeat calls during the load return early;
        // dispatchPreloadedAdLoaded clears it again.
        preloadRewardedAdCache.isLoadingAd = true
        preloadRewardedAdCache.rewardedAd = null
        adStrategy?.loadRewardedAd(
            context,
            adUnitId,
            preloadRewardedAdCache.contentUrl,
            "reward_load_ready",
            PreloadRewardedAdListener(preloadRewardedAdCache)
        )
    }

    /**
     * Stores a finished preload with its time in milliseconds; a null ad leaves the cache empty
     * and no longer loading, so the next tryPreloadRewardedAdFor can retry.
     */
    @Synchronized
    internal fun dispatchPreloadedAdLoaded(
        preloadRewardedAdCache: LocalPreloadRewardedAdCache,
        newRewardedAd: Any?
    ) {
        preloadRewardedAdCache.isLoadingAd = false
        preloadRewardedAdCache.rewardedAd = newRewardedAd
        preloadRewardedAdCache.loadTime = Date().time
    }

    // 开始前台广告处理
    fun handleAdWhenOnAppForeground() {
        // 取消之前的任务
        foregroundAdJob?.cancel()

        // Runs the package-level foreground handler on the main scope; the package prefix avoids
        // calling this member again.
        foregroundAdJob = coroutineScope.launch {
            com.tormelin.ereader.ads.handleAdWhenOnAppForeground()
        }
    }

    // 停止前台广告处理
    fun stopForegroundAdHandling() {
        // 取消协程任务
        foregroundAdJob?.cancel()
        // Cleared so a later stop does not cancel a finished job, and so a new start begins fresh.
        foregroundAdJob = null

        // 释放广告资源
        adStrategy?.releaseAd()
    }

    /**
     * Polls adInitSuccess up to 11 times, 3 s apart: init finishing on the fourth check returns
     * true after about 9 s, and never finishing returns false after about 33 s. Any exception
     * during the wait returns true.
     */
    suspend fun checkAndWaitInitSuccess(place: String): Boolean {
        try {
            val maxTries = 11
            for (i in 0 until maxTries) {
                if (adInitSuccess) {
                    adStrategy?.getSdkName()
                    return true
                }
                adStrategy?.getSdkName()
                delay(3000)
            }
            return false
        } catch (e: Exception) {
            return true
        }
    }

    /** After a reported reward: refreshes the preload config and preloads the next ad of the unit. */
    internal suspend fun refreshAfterRewardSuccess(context: Context, adUnitId: String) {
        checkNewPreloadRewardAdInfoAndLoadNewAfterReportSuccess(adUnitId, context)
    }

    /**
     * Serves a rewarded load on the main scope: a preloaded ad when one is ready, otherwise a
     * fresh load once init succeeds.
     */
    private fun handleLoadRewardAd(
        activity: Activity,
        adUnitId: String,
        localRewardedAdParams: LocalRewardedAdParams,
        index: Int,
        rawParamsMap: HashMap<String, String>,
        listener: RewardedAdLoadListener,
        localNdActionExtraParams: LocalNdActionExtraParams?
    ) {
        coroutineScope.launch {
            // 1) Try use preloaded ad
            val preloaded = takePreloadedAd(adUnitId)
            if (preloaded != null) {
                // Immediately start preloading next for same unit
                preloadCacheMap[adUnitId]?.let { cache ->
                    tryPreloadRewardedAdFor(activity, adUnitId, cache)
                }
                listener.onRewardedAdLoaded(preloaded)
                return@launch
            }

            // 2) Fallback: wait for init success
            val isSuccess = checkAndWaitInitSuccess("load_fallback")
            if (!isSuccess) {
                listener.onRewardedAdLoadFailed(-1, "")
                return@launch
            }
            // The fresh load is made directly for this call and is not stored in any preload
            // cache.
            adStrategy?.loadRewardedAd(
                activity,
                adUnitId,
                localRewardedAdParams.contentUrl,
                "reward_test_load_start",
                // Times the load, and on failure tries the next unit of the list.
                RewardAdLoadCallback(
                    adUnitId,
                    localNdActionExtraParams,
                    System.currentTimeMillis(),
                    listener,
                    index,
                    localRewardedAdParams,
                    activity,
                    rawParamsMap
                ))
        }
    }

    /**
     * Sends an AdMob error to Sensors with its code and message, plus the SDK name and init result
     * in the description. Errors before init started and the two messages filtered below are
     * dropped.
     */
    fun reportAdMobError(
        adunitId: String?,
        adType: String,
        code: Int,
        errorMessage: String?
    ) {
        val errorMsg = errorMessage.orEmpty()
        if (!adInitStarted) return
        if (errorMsg.contains("The ad has already been shown")) return
        // SDK 未处理的异常，在此过滤
        if (errorMsg.contains("The ad can not be shown when app is not in foreground")) return
        val errorMap = HashMap<String, Any>()
        errorMap["bizErrorCode"] = code
        errorMap["bizErrorMessage"] = errorMsg
        SensorsDataHelper.trackEvent(
            "AdMobAdError",
            "",
            adunitId ?: "",
            adType,
            "广告SDK ${adStrategy?.getSdkName() ?: ""} 初始化结果：$initResultMessage",
            errorMap
        )
    }

    /** Reports an ad flow event; only for the AdMob platform. */
    internal fun reportAdEvent(
        eventName: String,
        flowSeq: String,
        placementId: String,
        adSource: String? = "",
        adResponseId: String? = "",
        adValue: String? = "",
        errorCode: String? = ""
    ) {
        // Only the AdMob platform reports flow events; under MAX this returns at once.
        if (currentPlatform != AdPlatform.ADMOB) return
        // 基础字段校验，避免死参数
        if (eventName.isBlank() || flowSeq.isBlank()) {
            return
        }

        // Only flow_seq is always sent; the other fields are added when non-blank, so blank values
        // never appear as keys.
        val params = HashMap<String, String>()
        // 基础字段，必须上报
        params["flow_seq"] = flowSeq

        // 公共字段，仅在有值时上报，避免注册死字段
        if (placementId.isNotBlank()) params["ad_placement"] = placementId
        if (!adSource.isNullOrBlank()) params["ad_source"] = adSource ?: ""
        if (!adResponseId.isNullOrBlank()) params["ad_response_id"] = adResponseId ?: ""
        if (!adValue.isNullOrBlank()) params["ad_value"] = adValue ?: ""
        if (!errorCode.isNullOrBlank()) params["error_code"] = errorCode ?: ""

        // 上报事件
        ReportManager.reportEvent(eventName, params, 4)
    }

    internal fun reportRewardAdSuccessFor(
        activity: Activity,
        adUnitId: String,
        localRewardedAdParams: LocalRewardedAdParams?,
        rawParamsMap: HashMap<String, String>,
        localNdActionExtraParams: LocalNdActionExtraParams?
    ) {
        // Only types "3" and "4" trigger the reward report and the refresh-then-preload. Any other
        // type earns the reward with no follow-up here.
        // Type "3" reports the ad of a chapter (book/reportAdvertise), type "4" a task's ad
        // (welfareCenter/advertiseReport).
        if (localRewardedAdParams?.afterViewObtainType == "3") {
            // Launched on the main scope; the reward report runs apart from the show callback that
            // called here.
            coroutineScope.launch {
                reportRewardAdSuccess(adUnitId, localRewardedAdParams, localNdActionExtraParams, activity)
            }
        } else if (localRewardedAdParams?.afterViewObtainType == "4") {
            coroutineScope.launch {
                reportWatchRewardAdSuccess(rawParamsMap, localNdActionExtraParams, activity, adUnitId)
            }
        }
    }

    /**
     * Tells listeners which task a reported reward was for, chosen by watchRewardAdTarget; null
     * params or an unknown target take the default branch, and a missing watchRewardAdNeedFreeze
     * posts true. The web-view event is posted in every case, after the target events.
     */
    internal fun reportWatchRewardAdSuccessFor(localNdActionExtraParams: LocalNdActionExtraParams?) {
        when (localNdActionExtraParams?.watchRewardAdTarget ?: "") {
            "bookshelf" -> {
                WatchAdTaskCoolingManager.onBookshelfAdWatched()
                LiveEventBus.get<Any>("watchRewardAdReportSuccessTargetBookshelf")
                    .post(Unit)
            }
            "sendgift" -> {
                LiveEventBus.get<Any>("watchRewardAdReportSuccessTargetRewardGift")
                    .post(Unit)
            }
            "readPagePopupTask" -> {
                WatchAdTaskCoolingManager.onReadPageAdWatched()
                LiveEventBus.get<Any>("watchRewardAdReportSuccess")
                    .post(localNdActionExtraParams?.watchRewardAdNeedFreeze ?: true)
                LiveEventBus.get<Any>("notifyBookshelfWatchAdTaskUpdate").post(Unit)
            }
            else -> {
                LiveEventBus.get<Any>("watchRewardAdReportSuccess")
                    .post(localNdActionExtraParams?.watchRewardAdNeedFreeze ?: true)
                LiveEventBus.get<Any>("notifyBookshelfWatchAdTaskUpdate").post(Unit)
            }
        }
        LiveEventBus.get<Any>("webViewWatchRewardAdReportSuccess").post(Unit)
    }

    /**
     * Runs a "watchrewardad" action: loads the first of its units that loads (adunitids) and shows it;
     * only a reward the ad reports earned is reported to the server, with the action's own parameters.
     */
    fun watchRewardAd(activity: Activity, params: HashMap<String, String>, localNdActionExtraParams: LocalNdActionExtraParams?) {
        // Missing keys become empty strings; adunitids is split on commas with blank entries
        // dropped, so "u1,,u2" gives [u1, u2], and an empty value gives an empty list that fails
        // the load at once.
        val adParams = LocalRewardedAdParams(
            params["advertise"].orEmpty(), params["afterviewobtaintype"].orEmpty(), params["taskid"].orEmpty(),
            params["admobconfigid"].orEmpty(), ArrayList(params["adunitids"].orEmpty().split(',').filter { it.isNotBlank() }),
            params["bookid"].orEmpty(), params["chapterid"].orEmpty(), params["placementid"].orEmpty(), params["contenturl"].orEmpty()
        )
        // Loading starts at the first unit; a final failure is ignored, so the user sees nothing.
        loadRewardedAd(activity, adParams, 0, params, object : RewardedAdLoadListener {
            // The unit id comes from the loaded ad and is empty when the strategy can't identify
            // it; no show listener is passed.
            override fun onRewardedAdLoaded(ad: Any) = showRewardedAd(
                ad, getAdUnitIdFromAd(ad).orEmpty(), activity, adParams, params, localNdActionExtraParams, null
            )

            override fun onRewardedAdLoadFailed(errorCode: Int, errorMessage: String) {}
        }, localNdActionExtraParams)
    }

    /**
     * Shows through the strategy; RewardedAdShowCallback gets the unit, action parameters and
     * optional listener to handle the outcome.
     */
    fun showRewardedAd(
        ad: Any,
        adUnitId: String,
        activity: Activity,
        localRewardedAdParams: LocalRewardedAdParams,
        rawParamsMap: HashMap<String, String>,
        localNdActionExtraParams: LocalNdActionExtraParams?,
        listener: RewardedAdShowListener?
    ) {
        adStrategy?.showRewardedAd(
            activity,
            ad,
            RewardedAdShowCallback(
                adUnitId,
                localNdActionExtraParams,
                listener,
                activity,
                localRewardedAdParams,
                rawParamsMap
            )
        )
    }
}
