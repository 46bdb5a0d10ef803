/*
 * Declares the user-account endpoints as a Retrofit interface, holding no state of its own. Each
 * suspend method POSTs a RequestBody that the caller builds to a path under c3/v1. The path is
 * resolved against the client's base URL, and the decoded body comes back wrapped in
 * CDHttpRespData, or null. The Retrofit instance that implements this interface supplies the base
 * URL, the converter and whatever handling the CDResponseAnnotation marker triggers. The response
 * types group the calls: User for the login and profile calls, Any or Unit for calls whose payload
 * is not modelled, and page or result models for lists and code verification.
 */
package com.tormelin.ereader.repository.httpapi

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserConfig
import com.tormelin.ereader.core.business.user.UserMyInfo
import com.tormelin.ereader.core.business.user.VerifyEmailCodeResult
import com.tormelin.ereader.model.AppRatingPage
import com.tormelin.ereader.model.AppRatingRefreshTagPage
import com.tormelin.ereader.model.PurchaseAutoSubscriptionPage
import com.tormelin.ereader.model.PurchaseHistoryPage
import com.tormelin.ereader.model.ReadHistoryPage
import com.tormelin.ereader.model.RewardHistoryPage
import kotlin.Unit
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface UserApiService {
    /**
     * Every path here is relative with no leading slash, so Retrofit appends it to the base URL's
     * own path. A leading slash, as in PayBizApiService.getOrderStatus, would instead resolve from
     * the host root and drop any path prefix in the base URL. The format and content type of the
     * request body are fixed by whoever builds the RequestBody, not by this interface.
     */
    @CDResponseAnnotation
    @POST("c3/v1/user/loginWithPassword")
    suspend fun loginWithPassword(@Body requestBody: RequestBody): CDHttpRespData<User>?

    @CDResponseAnnotation
    @POST("c3/v1/user/loginWithPhoneCode")
    suspend fun loginWithPhoneCode(@Body requestBody: RequestBody): CDHttpRespData<User>?

    @CDResponseAnnotation
    @POST("c3/v1/user/getConfig")
    suspend fun getConfig(@Body requestBody: RequestBody): CDHttpRespData<UserConfig>?

    @CDResponseAnnotation
    @POST("c3/v1/user/getBindEmailGift")
    suspend fun getBindEmailGift(@Body requestBody: RequestBody): CDHttpRespData<Any>?

    @CDResponseAnnotation
    @POST("c3/v1/user/getAutoBulkBuyBookList")
    suspend fun getAutoBulkBuyBookList(@Body requestBody: RequestBody): CDHttpRespData<PurchaseAutoSubscriptionPage>?

    /**
     * 获取用户阅读历史
     */
    @CDResponseAnnotation
    @POST("c3/v1/user/readHistory")
    suspend fun readHistory(@Body requestBody: RequestBody): CDHttpRespData<ReadHistoryPage>?

    @CDResponseAnnotation
    @POST("c3/v1/user/resetPassword")
    suspend fun resetPassword(@Body requestBody: RequestBody): CDHttpRespData<Any>?

    @CDResponseAnnotation
    @POST("c3/v1/user/loginOrRegister")
    suspend fun loginOrRegister(@Body requestBody: RequestBody): CDHttpRespData<User>?

    @CDResponseAnnotation
    @POST("c3/v1/user/getLoginPhoneCode")
    suspend fun getLoginPhoneCode(@Body requestBody: RequestBody): CDHttpRespData<Any>?

    @CDResponseAnnotation
    @POST("c3/v1/reward/giftRewardRecord")
    suspend fun getGiftRewardRecord(@Body requestBody: RequestBody): CDHttpRespData<RewardHistoryPage>?

    @CDResponseAnnotation
    @POST("c3/v1/user/writeAppEvaluate")
    suspend fun writeAppEvaluate(@Body requestBody: RequestBody): CDHttpRespData<Unit>?

    @CDResponseAnnotation
    @POST("c3/v1/user/removeReadHistory")
    suspend fun removeReadHistory(@Body requestBody: RequestBody): CDHttpRespData<Unit>?

    @CDResponseAnnotation
    @POST("c3/v1/user/logout")
    suspend fun logout(@Body requestBody: RequestBody): CDHttpRespData<Any>?

    @CDResponseAnnotation
    @POST("c3/v1/user/modifyInfo")
    suspend fun modifyInfo(@Body requestBody: RequestBody): CDHttpRespData<User>?

    @CDResponseAnnotation
    @POST("c3/v1/user/getRealNameRegistrationInfo")
    suspend fun getRealNameRegistrationInfo(@Body requestBody: RequestBody): CDHttpRespData<User>?

    @CDResponseAnnotation
    @POST("c3/v1/user/getAppEvaluate")
    suspend fun getAppEvaluate(@Body requestBody: RequestBody): CDHttpRespData<AppRatingPage>?

    @CDResponseAnnotation
    @POST("c3/v1/user/sendVerifyCode")
    suspend fun sendVerifyCode(@Body requestBody: RequestBody): CDHttpRespData<Any>?

    @CDResponseAnnotation
    @POST("c3/v1/user/verifyCode")
    suspend fun verifyCode(@Body requestBody: RequestBody): CDHttpRespData<VerifyEmailCodeResult>?

    @CDResponseAnnotation
    @POST("c3/v1/user/bindPhone")
    suspend fun bindPhone(@Body requestBody: RequestBody): CDHttpRespData<Any>?

    @CDResponseAnnotation
    @POST("c3/v1/user/myInfo")
    suspend fun getMyInfo(@Body requestBody: RequestBody): CDHttpRespData<UserMyInfo>?

    @CDResponseAnnotation
    @POST("c3/v1/user/bindEmail")
    suspend fun bindEmail(@Body requestBody: RequestBody): CDHttpRespData<Any>?

    @CDResponseAnnotation
    @POST("c3/v1/user/getChapterPurchaseHistory")
    suspend fun getChapterPurchaseHistory(@Body requestBody: RequestBody): CDHttpRespData<PurchaseHistoryPage>?

    @CDResponseAnnotation
    @POST("c3/v1/user/getBindPhoneCode")
    suspend fun getBindPhoneCode(@Body requestBody: RequestBody): CDHttpRespData<Any>?

    @CDResponseAnnotation
    @POST("c3/v1/user/getAppEvaluateTagList")
    suspend fun getAppEvaluateTagList(@Body requestBody: RequestBody): CDHttpRespData<AppRatingRefreshTagPage>?
}
