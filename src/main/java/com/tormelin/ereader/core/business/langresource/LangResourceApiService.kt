/*
 * Retrofit service that posts a caller-built request body to two language config endpoints,
 * suspending until the reply arrives.
 */
package com.tormelin.ereader.core.business.langresource

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface LangResourceApiService {
    /**
     * Returns the available languages as a LangListPage.
     */
    @POST("c3/v1/config/getLangList")
    @CDResponseAnnotation
    suspend fun getLangList(@Body requestBody: RequestBody): CDHttpRespData<LangListPage>

    /**
     * Returns resource and picture URLs with their MD5 values.
     */
    @POST("c3/v1/config/getLangResource")
    @CDResponseAnnotation
    suspend fun getLangResource(@Body requestBody: RequestBody): CDHttpRespData<LangResourceStatus>

}
