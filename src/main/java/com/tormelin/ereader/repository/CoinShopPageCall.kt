/*
 * Turns the parameter map into a request body and sends it through
 * PayBizApiService.getNewCoinList, returning the nullable CoinShopPage response unchanged.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.CoinShopPage
import com.tormelin.ereader.repository.httpapi.PayBizApiService

internal suspend fun fetchCoinShopPage(businessParamMap: HashMap<String, Any?>): CDHttpRespData<CoinShopPage>? {
    return CDHttpRequest.getApiService(PayBizApiService::class.java)
        .getNewCoinList(CDHttpRequest.createRequestBody(businessParamMap))
}
