/*
 * Merges the book and chapter ids with caller-supplied extra fields into a new map, then runs
 * ReadPageRechargeApiCall inside ReaderHttpRequest.httpExecute and returns its RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReadPageRechargePage

/**
 * 获取阅读页充值面板数据接口
 */
class ReadPageRechargeRequest(
    private val bookId: String,
    private val chapterId: String,
    private val extData: HashMap<String, String>,
    private val repository: BookRepository
) {
    suspend operator fun invoke(): RequestResult<ReadPageRechargePage> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["bookid"] = bookId
        businessParamMap["chapterid"] = chapterId
        // The extra fields are added after the ids, so an extData entry named "bookid" or
        // "chapterid" overwrites the id set above; for example, extData with "chapterid" to "x"
        // sends "x" in place of chapterId.
        businessParamMap.putAll(extData)

        return ReaderHttpRequest.httpExecute {
            ReadPageRechargeApiCall(repository, businessParamMap).invoke()
        }
    }
}
