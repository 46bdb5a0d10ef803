/*
 * Builds the report parameters and passes a ReportBookCall to ReaderHttpRequest.httpExecute, which
 * returns the outcome as a RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult

class ReportBookLoader(
    private val repository: BookRepository,
    private val bookId: String?,
    private val reasonId: Int,
    private val email: String?,
    private val reasonRemark: String?
) {
    suspend fun load(): RequestResult<Unit?> {
        // bookid, reasonId and email are always put into the map, so a null bookId or email still
        // adds its key with a null value.
        val param: HashMap<String?, Any?> = HashMap<String?, Any?>()
        param.put("bookid", bookId)
        param.put("reasonId", reasonId)
        param.put("email", email)
        // The remark is optional and only sent when it has content
        if (!reasonRemark.isNullOrBlank()) {
            param.put("reasonRemark", reasonRemark)
        }
        return ReaderHttpRequest.httpExecute(ReportBookCall(repository, param)::invoke)
    }
}
