/*
 * Asks the pay API to refresh recharge recommendation info for a costKey and type, and returns the
 * parsed RefreshRechargeRecommendInfo wrapped in a RequestResult by httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RefreshRechargeRecommendInfo
import com.tormelin.ereader.repository.httpapi.PayBizApiService

/**
 * @param costKey 要回填的costKey
 * @param type type
 * @see PayBizApiService.refreshChargeInfo
 */
suspend fun refreshRechargeRecommendInfo(
    costKey: String?,
    type: Int
): RequestResult<RefreshRechargeRecommendInfo> {
    // The Any? values let a null costKey go into the map.
    val bizParamMap = HashMap<String, Any?>()
    bizParamMap["costKey"] = costKey
    bizParamMap["type"] = type
    // hasExtStr is fixed at 0 for every call.
    bizParamMap["hasExtStr"] = 0

    return ReaderHttpRequest.httpExecute {
        val apiService = CDHttpRequest.getApiService(PayBizApiService::class.java)
        apiService.refreshChargeInfo(CDHttpRequest.createRequestBody(bizParamMap))
    }
}
