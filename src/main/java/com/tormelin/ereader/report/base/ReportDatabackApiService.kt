/*
 * Retrofit interface with two suspend POST calls that each take a RequestBody built by the caller.
 * The channel report ignores its payload type, while the Facebook deep-link call decodes a
 * DeepLinkReportResult inside CDHttpRespData.
 */
package com.tormelin.ereader.report.base

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ReportDatabackApiService {
    /**
     * 上报第三方渠道信息
     */
    @CDResponseAnnotation
    @POST("c3/v1/databack/thirdAdChannel")
    suspend fun reportThirdAdChannel(
        @Body body: RequestBody
    ): CDHttpRespData<Any>

    /**
     * 上报Facebook深度链接
     */
    @CDResponseAnnotation
    @POST("c3/v1/databack/facebookDeepLink")
    suspend fun reportFacebookDeepLink(
        @Body body: RequestBody
    ): CDHttpRespData<DeepLinkReportResult>
}
