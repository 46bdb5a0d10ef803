/*
 * Retrofit endpoints that take their URL at call time instead of a fixed path: a raw streamed
 * download, plus a GET and a form POST that return CDHttpRespData<String>.
 */
package com.tormelin.ereader.core.business.http

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface CDCommonApiService {

    @GET
    @Streaming
    suspend fun download(@Url url: String): Response<ResponseBody>?

    @CDResponseAnnotation(responseObjectToString = true)
    @GET
    suspend fun get(
        @Url url: String
    ): CDHttpRespData<String>?

    @CDResponseAnnotation(responseObjectToString = true)
    @FormUrlEncoded
    @POST
    suspend fun post(
        @Url url: String,
        @FieldMap fields: Map<String, Any>
    ): CDHttpRespData<String>?

}
