/*
 * Converts the parameter map into a request body with CDHttpRequest.createRequestBody and sends it
 * through PayBizApiService.getChargeBonus, returning the nullable DailyCoinsBundlePage response as
 * is.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.DailyCoinsBundlePage
import com.tormelin.ereader.repository.httpapi.PayBizApiService

internal suspend fun fetchDailyCoinsBundlePage(businessParamMap: HashMap<String, Any?>): CDHttpRespData<DailyCoinsBundlePage>? {
    return CDHttpRequest.getApiService(PayBizApiService::class.java)
        .getChargeBonus(CDHttpRequest.createRequestBody(businessParamMap))
}
