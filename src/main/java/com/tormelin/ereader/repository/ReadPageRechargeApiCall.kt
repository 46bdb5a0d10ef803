/*
 * Loads the reading-page recharge panel. The given map is converted by
 * CDHttpRequest.createRequestBody and sent through apiService.openHalfCharge, and the nullable
 * response is returned unchanged.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.ReadPageRechargePage

class ReadPageRechargeApiCall(
    private val repository: BookRepository,
    private val businessParamMap: HashMap<String, Any>
) {
    suspend operator fun invoke(): CDHttpRespData<ReadPageRechargePage>? {
        val service = repository.apiService
        val createRequestBody = CDHttpRequest.createRequestBody(businessParamMap)
        return service.openHalfCharge(createRequestBody)
    }
}
