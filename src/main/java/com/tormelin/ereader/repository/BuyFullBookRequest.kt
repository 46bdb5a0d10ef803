/*
 * Buys a whole book by id: the id is put into a one-entry map, turned into a request body for
 * buyFullBook, and that call runs inside ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BuyFullBookResult

/**
 * 全本购买
 */
internal suspend fun BookRepository.buyFullBookRequest(
    bookId: String,
): RequestResult<BuyFullBookResult> {
    val businessParamMap = hashMapOf<String, Any>()
    businessParamMap["BookId"] = bookId
    return ReaderHttpRequest.httpExecute {
        CDHttpRequest.createRequestBody(businessParamMap).let {
            resolveApiService().buyFullBook(it)
        }
    }
}
