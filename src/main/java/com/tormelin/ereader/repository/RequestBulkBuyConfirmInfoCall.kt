/*
 * Wraps the Action's map in a request body through CDHttpRequest.createRequestBody. It sends the
 * body with getBulkBuyConfirmInfo and hands back the nullable response data typed as
 * BulkBuyConfirmPage.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.BulkBuyConfirmPage
import com.tormelin.ereader.repository.httpapi.BookApiService

internal class RequestBulkBuyConfirmInfoCall(
    private val repository: BookRepository,
    private val businessParamMap: HashMap<String, Any?>
) {
    /**
     * This is re-read from the repository each time, so it follows any change to
     * repository.apiService.
     */
    private val service: BookApiService
        get() = repository.apiService

    suspend operator fun invoke(): CDHttpRespData<BulkBuyConfirmPage>? {
        return service.getBulkBuyConfirmInfo(
            CDHttpRequest.createRequestBody(businessParamMap)
        )
    }
}
