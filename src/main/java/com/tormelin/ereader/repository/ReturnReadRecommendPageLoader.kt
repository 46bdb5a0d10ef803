/*
 * Requests the recommendation page for one book and chapter by wrapping a
 * ReturnReadRecommendPageCall in ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReturnReadRecommendPage

class ReturnReadRecommendPageLoader(private val repository: BookRepository, private val bookId: String?, private val chapterId: String?) {
    suspend fun load(): RequestResult<ReturnReadRecommendPage?> {
        val param = HashMap<String?, Any?>()
        // These keys start with capitals, unlike the lowercase "bookid" used by the report and
        // gift loaders.
        param.put("BookId", bookId)
        param.put("ChapterId", chapterId)
        return ReaderHttpRequest.httpExecute(ReturnReadRecommendPageCall(repository, param)::invoke)
    }
}
