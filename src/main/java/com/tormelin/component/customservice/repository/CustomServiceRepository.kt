/*
 * Runs customer-service HTTP calls and folds each reply into a RequestResult. execute switches to
 * Dispatchers.IO and invokes the call. It maps a null reply to an error with code -4, status 10000
 * to Success carrying the response object, and any other status or thrown exception to Error.
 * sendMessage and pullMessage build their JSON bodies here, while CustomServiceRequest subclasses
 * supply their own call through sendRequest.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.customservice.model.PullMsg
import com.tormelin.component.customservice.model.PullMsgListPage
import com.tormelin.component.httpbiz.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.core.business.http.RequestResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 客服的网络请求，结果统一为 RequestResult（StatusCode 10000 为成功）
 */
class CustomServiceRepository {

    /**
     * Fetched from CDHttpRequest on every access rather than kept in a field.
     */
    val api: CustomServiceApiService
        get() = CDHttpRequest.getApiService(CustomServiceApiService::class.java)

    suspend fun <T> execute(call: suspend () -> CDHttpRespData<out T>?): RequestResult<T> = withContext(Dispatchers.IO) {
        try {
            val resp = call() ?: return@withContext RequestResult.Error(CDHttpException(-4))
            if (resp.statusCode == 10000) {
                RequestResult.Success(resp.responseObject, resp.description, resp.statusCode)
            } else {
                RequestResult.Error(CDHttpException(resp.statusCode, resp.description))
            }
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    /** 发消息：文字放 content，图片为 base64 的 image */
    suspend fun sendMessage(uid: String, content: String, image: String): RequestResult<PullMsg> = execute {
        api.sendMessage(CDHttpRequest.createRequestBody(mapOf("uid" to uid, "content" to content, "image" to image)))
    }

    suspend fun pullMessage(lastMsgId: Long): RequestResult<PullMsgListPage> = execute {
        api.pullMessage(CDHttpRequest.createRequestBody(mapOf("lastMsgId" to lastMsgId)))
    }

    /**
     * Lets a request object choose the endpoint and body. submitVote is this same path, typed for
     * votes.
     */
    suspend fun <T> sendRequest(request: CustomServiceRequest<T>): RequestResult<T> = execute { request.call() }

    suspend fun submitVote(request: VoteRequestBlock): RequestResult<Any> = sendRequest(request)
}

/** 一个客服请求：调哪个接口、带什么参数 */
abstract class CustomServiceRequest<T>(val repository: CustomServiceRepository) {
    /**
     * Subclasses build the body and call repository.api. A null return is reported by execute as
     * code -4.
     */
    abstract suspend fun call(): CDHttpRespData<out T>?
}
