/*
 * Requests one page of read history from the API and returns the RequestResult built by
 * ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReadHistoryPage

suspend fun UserRepository.getReadHistoryRequest(targetPageIndex: Int): RequestResult<ReadHistoryPage> {
    // targetPageIndex goes under "pi", and "ps" is always 20 on every call.
    val businessParamMap = hashMapOf<String, Any>(
            "pi" to targetPageIndex,
            "ps" to 20
    )
    return ReaderHttpRequest.httpExecute {
        getApi().readHistory(CDHttpRequest.createRequestBody(businessParamMap))
    }
}
