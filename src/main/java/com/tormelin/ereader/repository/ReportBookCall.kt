/*
 * Sends a book report: the parameter map given at construction becomes the request body for
 * submitBookReport, and invoke returns the nullable response.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

class ReportBookCall(
    private val repository: BookRepository,
    private val businessParamMap: HashMap<String?, Any?>
) {
    suspend operator fun invoke(): CDHttpRespData<Unit>? {
        return BookRepository.apiService(repository).submitBookReport(
            CDHttpRequest.createRequestBody(businessParamMap as Map<String, Any?>)
        )
    }
}
