/*
 * Collects the bulk-buy parameters for one book and chapter, then runs BulkBuyInfoApiCall inside
 * ReaderHttpRequest.httpExecute and returns the RequestResult that it yields.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BulkBuyInfoPage

/**
 * 阅读页-大额订阅接口
 */
class BulkBuyInfoRequest(
    private val bookId: String,
    private val chapterId: String,
    private val repository: BookRepository
) {
    suspend operator fun invoke(): RequestResult<BulkBuyInfoPage> {
        // A new map is built on each invoke, so two calls never share parameters; the keys go out
        // spelled exactly "BookId" and "ChapterId".
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["BookId"] = bookId
        businessParamMap["ChapterId"] = chapterId

        return ReaderHttpRequest.httpExecute {
            BulkBuyInfoApiCall(repository, businessParamMap).invoke()
        }
    }
}
