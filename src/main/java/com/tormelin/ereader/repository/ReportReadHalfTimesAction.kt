/*
 * Reports half-read info for one chapter. invoke puts the book id, the chapter id and the info
 * string into a parameter map. It then runs a ReportReadHalfTimesCall on that map inside
 * ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReportReadHalfTimesResult

internal class ReportReadHalfTimesAction(
    private val bookId: String,
    private val chapterId: String,
    private val halfInfo: String,
    private val repository: BookRepository
) {
    suspend operator fun invoke(): RequestResult<ReportReadHalfTimesResult> {
        // The keys are sent exactly as written; halfInfo goes out under HsCollectInfo, not under
        // its own name.
        val businessParamMap = HashMap<String, Any?>()
        businessParamMap["BookId"] = bookId
        businessParamMap["ChapterId"] = chapterId
        businessParamMap["HsCollectInfo"] = halfInfo
        return ReaderHttpRequest.httpExecute {
            ReportReadHalfTimesCall(repository, businessParamMap)()
        }
    }
}
