package com.tormelin.ereader.repository.httpapi

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.AppUpdateRule
import com.tormelin.ereader.model.PopupAdPage
import com.tormelin.ereader.model.PreloadAdPage
import com.tormelin.ereader.model.QueryFireflyTaskStatusResult
import com.tormelin.ereader.model.ReadPagePopupTaskPage
import com.tormelin.ereader.model.ReadingPushTask
import com.tormelin.ereader.model.RealtimeActivityBackstopData
import com.tormelin.ereader.model.RealtimeActivityConfigPage
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.model.ReportAdvertiseResult
import com.tormelin.ereader.model.ReportAdvertiseType4Result
import com.tormelin.ereader.model.SplashAdPage
import com.tormelin.ereader.model.VipTaskPage
import com.tormelin.ereader.model.VipsMembershipPage
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Apis for app activities
 */
interface ActivitiesApiService {
    /**
     * 检查升级配置
     */
    @CDResponseAnnotation
    @POST("c3/v1/appUpdate/getUpdateMethod")
    suspend fun getAppUpdateMethod(@Body requestBody: RequestBody): CDHttpRespData<AppUpdateRule>?
    
    /**
     * 上报类型4的广告
     */
    @CDResponseAnnotation
    @POST("c3/v1/welfareCenter/advertiseReport")
    suspend fun reportAdvertiseType4(@Body requestBody: RequestBody): CDHttpRespData<ReportAdvertiseType4Result>?
    
    /**
     * 获取vip活动
     */
    @CDResponseAnnotation
    @POST("c3/v1/activities/getVipsMembership")
    suspend fun getVipsMembership(@Body requestBody: RequestBody): CDHttpRespData<VipsMembershipPage>?
    
    /**
     * 上报某本书的广告上报
     */
    @CDResponseAnnotation
    @POST("c3/v1/book/reportAdvertise")
    suspend fun reportBookAdvertise(@Body requestBody: RequestBody): CDHttpRespData<ReportAdvertiseResult>?
    
    /**
     * 流萤任务状态查询
     */
    @CDResponseAnnotation
    @POST("c3/v1/firefly/queryTaskStatus")
    suspend fun queryFireflyTaskStatus(@Body requestBody: RequestBody): CDHttpRespData<QueryFireflyTaskStatusResult>?
    
    /**
     * 获取预加载广告配置
     */
    @CDResponseAnnotation
    @Headers("Cache-Control:no-cache,max-age=0")
    @POST("c3/v1/advertise/getPreloadAd")
    suspend fun getPreloadAd(@Body requestBody: RequestBody): CDHttpRespData<PreloadAdPage>?
    
    /**
     * 领取积分任务奖励
     */
    @CDResponseAnnotation
    @POST("c3/v1/jiFenModule/receiveJiFenReward")
    suspend fun receiveJiFenReward(@Body requestBody: RequestBody): CDHttpRespData<ReceiveTaskPointRewardResult>?
    
    /**
     * 获取开屏广告
     */
    @CDResponseAnnotation
    @POST("c3/v1/advertise/getSplashAd")
    suspend fun getSplashAd(@Body requestBody: RequestBody): CDHttpRespData<SplashAdPage>?
    
    /**
     * 获取实时活动数据兜底
     */
    @CDResponseAnnotation
    @POST("c3/v1/androidRealTimeAct/backstopData")
    suspend fun getRealtimeActivityBackstop(@Body requestBody: RequestBody): CDHttpRespData<RealtimeActivityBackstopData>?

    /**
     * 获取阅读内页弹窗
     */
    @CDResponseAnnotation
    @POST("c3/v1/readTask/getReadTask")
    suspend fun getReadTask(@Body requestBody: RequestBody): CDHttpRespData<ReadPagePopupTaskPage>?

    /**
     * 获取阅读推送任务
     */
    @CDResponseAnnotation
    @POST("c3/v1/novice/readingPush")
    suspend fun getReadingPushTask(@Body requestBody: RequestBody): CDHttpRespData<ReadingPushTask>?

    /**
     * 获得实时活动总配置
     */
    @CDResponseAnnotation
    @POST("c3/v1/androidRealTimeAct/config")
    suspend fun getRealtimeActivityConfig(@Body requestBody: RequestBody): CDHttpRespData<RealtimeActivityConfigPage>?

    /**
     * 获取VIP任务
     */
    @CDResponseAnnotation
    @POST("c3/v1/activities/getVipTask")
    suspend fun getVipTask(@Body requestBody: RequestBody): CDHttpRespData<VipTaskPage>?

    /**
     * 领取VIP任务的奖励
     */
    @CDResponseAnnotation
    @POST("c3/v1/activities/collectVipTaskReward")
    suspend fun collectVipTaskReward(@Body requestBody: RequestBody): CDHttpRespData<out Any>?

    /**
     * 获取首页弹窗
     */
    @CDResponseAnnotation
    @POST("c3/v1/activities/getMainPopup")
    suspend fun getMainPopup(@Body requestBody: RequestBody): CDHttpRespData<PopupAdPage>?
}
