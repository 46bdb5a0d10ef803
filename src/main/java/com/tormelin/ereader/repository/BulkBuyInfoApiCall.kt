/*
 * Sends the bulk-buy info request. The caller's parameter map goes to
 * CDHttpRequest.createRequestBody, and the resulting body is passed to the repository's
 * apiService.getBulkBuyInfo, whose nullable response is returned unchanged.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.BulkBuyInfoPage

class BulkBuyInfoApiCall(
    private val repository: BookRepository,
    private val businessParamMap: HashMap<String, Any>
) {
    suspend operator fun invoke(): CDHttpRespData<BulkBuyInfoPage>? {
        val service = repository.apiService
        val createRequestBody = CDHttpRequest.createRequestBody(businessParamMap)
        return service.getBulkBuyInfo(createRequestBody)
    }
}
