/*
 * Posts the caller's parameter map to the pay API's getAllItem endpoint and returns the raw SKU
 * list response.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.SkuListPage
import com.tormelin.ereader.repository.httpapi.PayBizApiService

/**
 * 支付相关
 * @see PayBizApiService.getAllItem
 */
suspend fun requestSkuList(bizParamMap: HashMap<String, Any>): CDHttpRespData<SkuListPage>? {
    val apiService = CDHttpRequest.getApiService(PayBizApiService::class.java)
    // There is no httpExecute wrapper here, so exceptions propagate to the caller.
    return apiService.getAllItem(CDHttpRequest.createRequestBody(bizParamMap))
}
