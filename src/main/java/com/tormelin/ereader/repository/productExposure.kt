/*
 * Reports product exposure by posting a single costKeys field to the pay API, with
 * ReaderHttpRequest.httpExecute wrapping the call into a RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.httpapi.PayBizApiService

/**
 * 渠道支付曝光,上报Api
 * @see PayBizApiService.reportProductExposure
 */
suspend fun productExposure(costKeysString: String): RequestResult<Any?> {
    val bizParamMap = HashMap<String, Any>()
    // The caller's string goes into the body unchanged, and an empty string is sent as well.
    bizParamMap["costKeys"] = costKeysString
    return ReaderHttpRequest.httpExecute {
        val apiService = CDHttpRequest.getApiService(PayBizApiService::class.java)
        apiService.reportProductExposure(CDHttpRequest.createRequestBody(bizParamMap))
    }
}
