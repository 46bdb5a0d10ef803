/*
 * Declares the Retrofit POST endpoints that the push code calls: one registers a device push
 * token, the other sets the server-side unread push count, and each takes a prebuilt request body.
 */
package com.tormelin.ereader.push.base

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface PushApiService {
    @POST("c3/v1/push/registerToken")
    @CDResponseAnnotation
    suspend fun registerToken(@Body requestBody: RequestBody): CDHttpRespData<out Any>

    @POST("c3/v1/push/setPushUnreadCount")
    @CDResponseAnnotation
    suspend fun postPushUnreadCount(@Body requestBody: RequestBody): CDHttpRespData<out Any>
}
