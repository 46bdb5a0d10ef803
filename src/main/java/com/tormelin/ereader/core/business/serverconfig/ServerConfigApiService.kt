/*
 * Declares the Retrofit suspend endpoint that POSTs a caller-built request body and returns
 * ServerConfig wrapped in a nullable CDHttpRespData.
 */
package com.tormelin.ereader.core.business.serverconfig

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface ServerConfigApiService {

    @CDResponseAnnotation
    @POST("c3/v1/config/getConfig")
    suspend fun fetchConfig(@Body requestBody: RequestBody): CDHttpRespData<ServerConfig>?

}
