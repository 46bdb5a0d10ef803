/*
 * Creates a request body from the map with CDHttpRequest.createRequestBody and sends it with
 * setAutoBulkBuyStatus. The result is returned as an untyped response.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.repository.httpapi.BookApiService

internal class UpdateAutoBulkBuyStatusCall(
    private val repository: BookRepository,
    private val businessParamMap: HashMap<String, Any?>
) {
    private val service: BookApiService
        get() = repository.apiService

    /**
     * The result is cast to CDHttpRespData<Any>? so it fits this return type and the Action's
     * RequestResult<Any>.
     */
    suspend operator fun invoke(): CDHttpRespData<Any>? {
        return service.setAutoBulkBuyStatus(
            CDHttpRequest.createRequestBody(businessParamMap)
        ) as CDHttpRespData<Any>?
    }
}
