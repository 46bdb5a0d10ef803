/*
 * Buys chapters in bulk for a book, starting at a chapter, with the count passed as text. The call
 * runs inside ReaderHttpRequest.httpExecute, and its wrapped result is returned unchanged. A
 * successful result whose needFetchBookshelf is true first triggers a bookshelf reload from the
 * network.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BulkBuyResultPage
import com.tormelin.ereader.repository.biz.AppBizDataManager

/**
 * 确认后批量购买章节，购买结果要求时刷新书架
 */
internal suspend fun BookRepository.bulkBuyAfterConfirmedRequest(
    bookId: String,
    chapterId: String,
    chapterCount: String,
): RequestResult<BulkBuyResultPage> {
    val businessParamMap = hashMapOf<String, Any>()
    businessParamMap["BookId"] = bookId
    businessParamMap["ChapterId"] = chapterId
    businessParamMap["typevalue"] = chapterCount
    return ReaderHttpRequest.httpExecute {
        CDHttpRequest.createRequestBody(businessParamMap).let {
            resolveApiService().getBulkBuyResult(it)
        }
    }.also { requestResult ->
        val bulkBuyResult = (requestResult as? RequestResult.Success)?.value
        if (bulkBuyResult?.needFetchBookshelf == true) {
            AppBizDataManager.requestBookshelfPageFromNetwork()
        }
    }
}
