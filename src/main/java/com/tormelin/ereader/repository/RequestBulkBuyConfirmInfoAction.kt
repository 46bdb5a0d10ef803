/*
 * Asks for the data behind the bulk-buy confirm page. invoke maps the book id, the starting
 * chapter id and the chapter count into parameters. It then runs a RequestBulkBuyConfirmInfoCall
 * on them inside ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BulkBuyConfirmPage

internal class RequestBulkBuyConfirmInfoAction(
    private val bookId: String,
    private val chapterId: String,
    private val chapterCount: String,
    private val repository: BookRepository
) {
    suspend operator fun invoke(): RequestResult<BulkBuyConfirmPage> {
        val businessParamMap = HashMap<String, Any?>()
        businessParamMap["BookId"] = bookId
        businessParamMap["ChapterId"] = chapterId
        // chapterCount is a String and is sent under typevalue as it is, with no number parsing or
        // range check here.
        businessParamMap["typevalue"] = chapterCount

        return ReaderHttpRequest.httpExecute {
            RequestBulkBuyConfirmInfoCall(repository, businessParamMap)()
        }
    }
}
