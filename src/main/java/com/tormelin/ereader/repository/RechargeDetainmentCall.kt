/*
 * Called by rechargeDetainmentBlock, it converts the parameter map into a request body and sends
 * it through PayBizApiService.getChargeReturn, returning the nullable RechargeDetainmentInfo
 * response unchanged.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.RechargeDetainmentInfo
import com.tormelin.ereader.repository.httpapi.PayBizApiService

internal suspend fun fetchRechargeDetainment(businessParamMap: HashMap<String, Any?>): CDHttpRespData<RechargeDetainmentInfo>? {
    return CDHttpRequest.getApiService(PayBizApiService::class.java)
        .getChargeReturn(CDHttpRequest.createRequestBody(businessParamMap))
}
