/*
 * Asks the API to remove one read-history record, keyed by book id and type, and returns a
 * payload-free RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult

suspend fun UserRepository.removeReadHistory(bookId: String, type: Int): RequestResult<Unit> {
    val businessParamMap = hashMapOf<String, Any>(
            "bookId" to bookId,
            "type" to type
    )
    // The call's outcome reaches the caller only through the RequestResult that httpExecute
    // builds.
    return ReaderHttpRequest.httpExecute {
        getApi().removeReadHistory(CDHttpRequest.createRequestBody(businessParamMap))
    }
}
