package com.tormelin.component.customservice.repository

import com.tormelin.component.customservice.model.PullMsg
import com.tormelin.component.customservice.model.PullMsgListPage
import com.tormelin.component.customservice.model.QuickHelpListPage
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 客服接口：都是带 JSON 请求体的 POST
 */
interface CustomServiceApiService {

    /** {content, image(base64)}，返回服务器记下的这条消息（时间戳） */
    @CDResponseAnnotation
    @POST("c3/v1/customservice/sendMessage")
    suspend fun sendMessage(@Body requestBody: RequestBody): CDHttpRespData<PullMsg>?

    /** {lastMsgId}，返回之后的消息 */
    @CDResponseAnnotation
    @POST("c3/v1/customservice/pullMessage")
    suspend fun pullMessage(@Body requestBody: RequestBody): CDHttpRespData<PullMsgListPage>?

    @CDResponseAnnotation
    @POST("c3/v1/customservice/quickHelp")
    suspend fun quickHelp(@Body requestBody: RequestBody): CDHttpRespData<QuickHelpListPage>?

    /** {timestamp, comment, tags, rating} */
    @CDResponseAnnotation
    @POST("c3/v1/customservice/evaluate")
    suspend fun evaluate(@Body requestBody: RequestBody): CDHttpRespData<Any>?

    /** {replyId, useful} */
    @CDResponseAnnotation
    @POST("c3/v1/customservice/vote")
    suspend fun vote(@Body requestBody: RequestBody): CDHttpRespData<Any>?

    /** 返回 {InService}：人工客服是否在服务中 */
    @CDResponseAnnotation
    @POST("c3/v1/customservice/serviceStatus")
    suspend fun serviceStatus(@Body requestBody: RequestBody): CDHttpRespData<Map<String, Any>>?

    @CDResponseAnnotation
    @POST("c3/v1/customservice/closeService")
    suspend fun closeService(@Body requestBody: RequestBody): CDHttpRespData<Any>?
}
