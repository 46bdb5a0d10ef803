/*
 * Retrofit interface for app-wide features: the reading background buy list and background
 * operations, local push config and status, exposure and common log reports, the default deep
 * link, bottom navigation tabs and the font list. Every method is a suspend POST that takes a
 * RequestBody the caller has already built, so callers serialize the payload themselves and must
 * call from a coroutine. Each result comes back as a nullable CDHttpRespData marked with
 * CDResponseAnnotation. The report and setter calls declare CDHttpRespData<out Any>, so they
 * expose no typed payload.
 */
package com.tormelin.ereader.repository.httpapi

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.DefaultDeepLinkInfo
import com.tormelin.ereader.model.FontResultPage
import com.tormelin.ereader.model.LocalPushConfig
import com.tormelin.ereader.model.MainBottomTabPage
import com.tormelin.ereader.model.ReadBackgroundPage
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 包含一些App需要的基础功能项目
 */
interface AppCommonApiService {

    /**
     * Paths are relative and resolve against the base URL of the Retrofit instance that creates
     * this service. Every endpoint here shares the c3/v1 prefix.
     */
    @CDResponseAnnotation
    @POST("c3/v1/readBackground/getBuyList")
    suspend fun getReadBackgroundBuyList(@Body requestBody: RequestBody): CDHttpRespData<ReadBackgroundPage>?

    @CDResponseAnnotation
    @POST("c3/v1/localSignPush/getPushConfig")
    suspend fun getLocalPushConfig(@Body requestBody: RequestBody): CDHttpRespData<LocalPushConfig>?

    @CDResponseAnnotation
    @POST("c3/v1/common/exposure")
    suspend fun reportExposure(@Body requestBody: RequestBody): CDHttpRespData<out Any>?

    /**
     * 获取默认深链信息
     */
    @CDResponseAnnotation
    @POST("c3/v1/config/getDefaultDeepLink")
    suspend fun getDefaultDeepLink(@Body requestBody: RequestBody): CDHttpRespData<DefaultDeepLinkInfo>?

    /**
     * get bottom navigation data
     */
    @CDResponseAnnotation
    @POST("c3/v1/bookMall/getBottomNavList")
    suspend fun getBottomNavList(@Body requestBody: RequestBody): CDHttpRespData<MainBottomTabPage>?

    /**
     * 阅读内页背景操作
     */
    @CDResponseAnnotation
    @POST("c3/v1/readBackground/operate")
    suspend fun operateReadBackground(@Body requestBody: RequestBody): CDHttpRespData<out Any>?

    @CDResponseAnnotation
    @POST("c3/v1/config/getFontList")
    suspend fun getFontList(@Body requestBody: RequestBody): CDHttpRespData<FontResultPage>?

    @CDResponseAnnotation
    @POST("c3/v1/common/commonLog")
    suspend fun reportCommonLog(@Body requestBody: RequestBody): CDHttpRespData<out Any>?

    @CDResponseAnnotation
    @POST("c3/v1/localSignPush/setStatus")
    suspend fun setLocalPushStatus(@Body requestBody: RequestBody): CDHttpRespData<out Any>?
}
