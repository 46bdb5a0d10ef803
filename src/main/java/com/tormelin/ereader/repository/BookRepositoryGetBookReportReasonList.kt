/*
 * Requests the reasons a user can pick when reporting one book, sending only the book id, and
 * returns the wrapped network result as is.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookReportPage

internal suspend fun BookRepository.getBookReportReasonList(
    bookId: String
): RequestResult<BookReportPage> {
    val params = HashMap<String, Any>()
    params["bookid"] = bookId
    return ReaderHttpRequest.httpExecute {
        resolveApiService().getBookReportReasonList(CDHttpRequest.createRequestBody(params))
    }
}
