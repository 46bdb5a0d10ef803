/*
 * Builds the single-key parameter map for a book's fixed-price dialog and runs
 * FixedPriceDialogInfoApiCall through ReaderHttpRequest.httpExecute, returning that RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.FixedPriceDialogInfo

class FixedPriceDialogInfoRequest(
    private val bookId: String,
    private val repository: BookRepository
) {
    suspend operator fun invoke(): RequestResult<FixedPriceDialogInfo> {
        val businessParamMap = HashMap<String, Any>()
        // This request sends the key in lowercase as "bookid", like the recharge request.
        businessParamMap["bookid"] = bookId

        return ReaderHttpRequest.httpExecute {
            FixedPriceDialogInfoApiCall(repository, businessParamMap).invoke()
        }
    }

}
