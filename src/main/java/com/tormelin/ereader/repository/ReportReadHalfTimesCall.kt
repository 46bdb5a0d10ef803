/*
 * Turns the parameter map from the Action into a request body with
 * CDHttpRequest.createRequestBody. It posts that body through recordReadHalfTimes and returns the
 * nullable response as it is.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.ReportReadHalfTimesResult
import com.tormelin.ereader.repository.httpapi.BookApiService

internal class ReportReadHalfTimesCall(
    private val repository: BookRepository,
    private val businessParamMap: HashMap<String, Any?>
) {
    /**
     * The custom getter reads repository.apiService on every access and keeps no copy of its own.
     */
    private val service: BookApiService
        get() = repository.apiService

    suspend operator fun invoke(): CDHttpRespData<ReportReadHalfTimesResult>? {
        return service.recordReadHalfTimes(
            CDHttpRequest.createRequestBody(businessParamMap)
        )
    }
}
