/*
 * Turns auto bulk buying on or off for a book. invoke maps the flag to a number and sends it with
 * the book id. The request goes through an UpdateAutoBulkBuyStatusCall inside
 * ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult

internal class UpdateAutoBulkBuyStatusAction(
    private val autoBuy: Boolean,
    private val bookId: String,
    private val repository: BookRepository
) {
    suspend operator fun invoke(): RequestResult<Any> {
        val businessParamMap = HashMap<String, Any?>()

        // The Boolean is sent as a number: autoBuy = true gives StateType 1, and false gives 0.
        val stateType = if (autoBuy) 1 else 0
        businessParamMap["BookId"] = bookId
        businessParamMap["StateType"] = stateType

        return ReaderHttpRequest.httpExecute {
            UpdateAutoBulkBuyStatusCall(repository, businessParamMap)()
        }
    }
}
