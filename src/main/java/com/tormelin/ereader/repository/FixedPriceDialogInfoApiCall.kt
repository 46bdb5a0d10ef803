/*
 * Requests the data for the fixed-price dialog: the parameter map becomes a body through
 * CDHttpRequest.createRequestBody and is sent with apiService.getFixedPriceDialogInfo, returning
 * the nullable response directly.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.FixedPriceDialogInfo

class FixedPriceDialogInfoApiCall(
    private val repository: BookRepository,
    private val businessParamMap: HashMap<String, Any>
) {
    suspend operator fun invoke(): CDHttpRespData<FixedPriceDialogInfo>? {
        val service = repository.apiService
        val createRequestBody = CDHttpRequest.createRequestBody(businessParamMap)
        return service.getFixedPriceDialogInfo(createRequestBody)
    }
}
