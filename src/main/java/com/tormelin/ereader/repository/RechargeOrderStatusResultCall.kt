/*
 * Converts the caller's parameter map into a request body and sends it through
 * PayBizApiService.getOrderStatus, returning the nullable RechargeOrderStatusResult response
 * unchanged, so the caller alone chooses the map's keys.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.RechargeOrderStatusResult
import com.tormelin.ereader.repository.httpapi.PayBizApiService

internal suspend fun fetchRechargeOrderStatusResult(businessParamMap: HashMap<String, Any?>): CDHttpRespData<RechargeOrderStatusResult>? {
    return CDHttpRequest.getApiService(PayBizApiService::class.java)
        .getOrderStatus(CDHttpRequest.createRequestBody(businessParamMap))
}
