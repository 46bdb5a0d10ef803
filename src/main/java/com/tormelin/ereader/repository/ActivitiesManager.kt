package com.tormelin.ereader.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.model.AppUpdateRule
import com.tormelin.ereader.model.LocalRealtimeActNotifyData
import com.tormelin.ereader.model.PopupAdPage
import com.tormelin.ereader.model.PreloadAdPage
import com.tormelin.ereader.model.QueryFireflyTaskStatusResult
import com.tormelin.ereader.model.ReadPagePopupTaskPage
import com.tormelin.ereader.model.ReadingPushTask
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.model.ReportAdvertiseResult
import com.tormelin.ereader.model.ReportAdvertiseType4Result
import com.tormelin.ereader.model.SplashAd
import com.tormelin.ereader.model.SplashAdPage
import com.tormelin.ereader.model.VipTaskPage
import com.tormelin.ereader.model.VipsMembershipPage
import com.tormelin.ereader.repository.httpapi.ActivitiesApiService

/**
 * Activities and ads shown at start: the splash ads (kept for the next launch) and how often each
 * ad has been shown.
 */
object ActivitiesManager {
    /**
     * Created on first use. Splash ads, show counts and the backstop record all share this file.
     */
    private val prefs by lazy { SharedPrefsHelper(CDApplication.appContext, "activities") }
    private val gson = Gson()
    private val repository by lazy { ActivitiesRepository() }

    /**
     * Always the same lazily made repository.
     */
    fun getActivitiesRepository() = repository

    /** Collects the points of the bookshelf's watch-ad task. */
    suspend fun receiveTaskPointReward(taskId: Int): RequestResult<ReceiveTaskPointRewardResult> = ReaderHttpRequest.httpExecute {
        CDHttpRequest.getApiService(ActivitiesApiService::class.java)
            .receiveJiFenReward(CDHttpRequest.createRequestBody(mapOf("taskId" to taskId)))
    }

    /**
     * This is the list last kept by fetchSplashAdPage. Before any fetch, "[]" gives an empty list.
     */
    fun getSplashAdList(): List<SplashAd>? = gson.fromJson(
        prefs.getString("splashAdList", "[]"), object : TypeToken<List<SplashAd>>() {}.type
    )

    suspend fun fetchSplashAdPage(): SplashAdPage? {
        val result = repository.getSplashAdPage()
        if (result !is RequestResult.Success) return null
        // A null adList leaves the kept list as it was. An empty one replaces it.
        result.value?.adList?.let { prefs.putString("splashAdList", gson.toJson(it)) }
        return result.value
    }

    /** An ad with ShowTimes > 0 shows that many times at most; 0 means no limit. */
    fun isAdShowable(id: String): Boolean {
        // An id missing from the kept list, or one with no ShowTimes, counts as unlimited.
        val showTimes = getSplashAdList()?.firstOrNull { it.id == id }?.showTimes ?: 0
        // With ShowTimes 3 and two shows, it is showable. The third markAsShown makes the count 3
        // and ends it.
        return showTimes <= 0 || prefs.getInt("shown_$id", 0) < showTimes
    }

    /**
     * The id goes into the key as text, so 5 and "5" share one count.
     */
    fun isShown(id: Any) = prefs.getInt("shown_$id", 0) > 0

    /**
     * Each call adds one, and isAdShowable compares the sum with ShowTimes.
     */
    fun markAsShown(id: Any) = prefs.putInt("shown_$id", prefs.getInt("shown_$id", 0) + 1)

    /**
     * The app went to the background: under the realtime activity config's rules (at most LimitCount a day, the
     * backstop guide on, BackstopInterval seconds after the last) the backstop notification's data is asked for and
     * posted ("realtimeActivityBackstop"; ReaderApplication shows it).
     */
    suspend fun checkRealtimeActivityBackstop() {
        val api = CDHttpRequest.getApiService(ActivitiesApiService::class.java)
        // A failed or empty config request ends the check, and nothing is written.
        val config = (ReaderHttpRequest.httpExecute { api.getRealtimeActivityConfig(CDHttpRequest.createRequestBody()) }
                as? RequestResult.Success)?.value?.config ?: return
        if (config.isDisable() || !config.enableBackstopGuid()) return
        val now = System.currentTimeMillis()
        // An empty value starts a fresh record.
        val notify = prefs.getString("realtimeActNotify", "").takeIf { it.isNotEmpty() }
            ?.let { gson.fromJson(it, LocalRealtimeActNotifyData::class.java) } ?: LocalRealtimeActNotifyData()
        // On a new day the day's count starts again.
        if (!notify.isTheSameDay(now)) notify.resetDayData()
        // backstopInterval is in seconds. With 3600, a new one comes no sooner than 3,600,000 ms
        // after the last.
        if (notify.currentDayCount >= config.limitCount || now - notify.lastBackstopTs < config.backstopInterval * 1000) return
        val data = (ReaderHttpRequest.httpExecute { api.getRealtimeActivityBackstop(CDHttpRequest.createRequestBody()) }
                as? RequestResult.Success)?.value ?: return
        // The record is updated only once the data came back, so a failed request uses none of the
        // day's count.
        notify.lastBackstopTs = now
        notify.currentDayCount++
        prefs.putString("realtimeActNotify", gson.toJson(notify))
        // Posted for a listener outside this object. Nothing is shown from here.
        LiveEventBus.get<Any>("realtimeActivityBackstop").post(data)
    }

    /** The reading page's task popup (read and watch-ad tasks, balances); null when the request fails. */
    suspend fun getReadPagePopupTask(): ReadPagePopupTaskPage? = (ReaderHttpRequest.httpExecute {
        CDHttpRequest.getApiService(ActivitiesApiService::class.java).getReadTask(CDHttpRequest.createRequestBody())
    } as? RequestResult.Success)?.value
}

class ActivitiesRepository {
    /**
     * Created on first request.
     */
    private val api by lazy { CDHttpRequest.getApiService(ActivitiesApiService::class.java) }

    suspend fun getVipsMembershipPage(): RequestResult<VipsMembershipPage> =
        ReaderHttpRequest.httpExecute { api.getVipsMembership(CDHttpRequest.createRequestBody()) }

    suspend fun getVipTaskPage(): RequestResult<VipTaskPage> =
        ReaderHttpRequest.httpExecute { api.getVipTask(CDHttpRequest.createRequestBody()) }

    /** The server answers an error when the reward was already collected. */
    suspend fun collectVipTaskReward(cfgId: String, bookId: String): RequestResult<Any> = ReaderHttpRequest.httpExecute {
        api.collectVipTaskReward(CDHttpRequest.createRequestBody(mapOf("cfgId" to cfgId, "bookId" to bookId)))
    }

    suspend fun getSplashAdPage(): RequestResult<SplashAdPage> =
        ReaderHttpRequest.httpExecute { api.getSplashAd(CDHttpRequest.createRequestBody()) }

    suspend fun getPopupAdPage(): RequestResult<PopupAdPage> =
        ReaderHttpRequest.httpExecute { api.getMainPopup(CDHttpRequest.createRequestBody()) }

    suspend fun getAppUpdateRule(): RequestResult<AppUpdateRule> =
        ReaderHttpRequest.httpExecute { api.getAppUpdateMethod(CDHttpRequest.createRequestBody()) }

    /** The task pushed to a reader at [chapterIndex] of [bookId]. */
    suspend fun fetchReadingPush(bookId: String, chapterIndex: Int): RequestResult<ReadingPushTask> =
        ReaderHttpRequest.httpExecute {
            api.getReadingPushTask(CDHttpRequest.createRequestBody(mapOf("BookId" to bookId, "ChapterIndex" to chapterIndex)))
        }

    /** Whether the firefly (H5 ad) task named by [fireFlyTaskInfo] has earned its reward. */
    suspend fun getFireflyTaskStatus(fireFlyTaskInfo: String): RequestResult<QueryFireflyTaskStatusResult> =
        ReaderHttpRequest.httpExecute {
            api.queryFireflyTaskStatus(CDHttpRequest.createRequestBody(mapOf("FireFlyTaskInfo" to fireFlyTaskInfo)))
        }

    /** The rewarded ad units to preload, per show place. */
    suspend fun requestPreloadAdPage(): RequestResult<PreloadAdPage> =
        ReaderHttpRequest.httpExecute { api.getPreloadAd(CDHttpRequest.createRequestBody()) }

    /** A rewarded ad watched for a chapter; the answer names the chapters it unlocks. */
    suspend fun reportAdvertise(adId: String, bookId: String, chapterId: String, admobConfigId: String): RequestResult<ReportAdvertiseResult> =
        ReaderHttpRequest.httpExecute {
            api.reportBookAdvertise(
                CDHttpRequest.createRequestBody(
                    mapOf("AdId" to adId, "BookId" to bookId, "ChapterId" to chapterId, "AdmobConfigId" to admobConfigId)
                )
            )
        }

    /** A rewarded ad watched for a task (the action's own parameters). */
    suspend fun reportAdvertiseType4(params: Map<String, String>): RequestResult<ReportAdvertiseType4Result> =
        ReaderHttpRequest.httpExecute { api.reportAdvertiseType4(CDHttpRequest.createRequestBody(params)) }
}
