/*
 * Wraps the end-of-book recommendation call for one book in ReaderHttpRequest.httpExecute and
 * hands back its RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.EndBookRecommendPage

class EndBookRecommendRequest(
    private val bookId: String,
    private val repository: BookRepository
) {
    suspend operator fun invoke(): RequestResult<EndBookRecommendPage> {
        val businessParamMap = HashMap<String, Any>()
        // The key here is spelled "BookID", unlike "BookId" in the bulk-buy request and "bookid"
        // in the fixed-price and recharge requests, so keep each spelling as written.
        businessParamMap["BookID"] = bookId

        return ReaderHttpRequest.httpExecute {
            EndBookRecommendApiCall(repository, businessParamMap).invoke()
        }
    }
}
