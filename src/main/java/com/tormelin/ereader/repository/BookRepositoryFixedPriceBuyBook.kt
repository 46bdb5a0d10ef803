/*
 * Buys a whole book at its fixed price and, when the server flags it, triggers a bookshelf reload
 * before returning the server result unchanged.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.FixedBuyBookResult
import com.tormelin.ereader.repository.biz.AppBizDataManager

internal suspend fun BookRepository.fixedPriceBuyBook(
    bookId: String
): RequestResult<FixedBuyBookResult> {
    val params = HashMap<String, Any>()
    // The key is lowercase here, unlike the BookId key the chapter requests use.
    params["bookid"] = bookId
    return when (
        val response = ReaderHttpRequest.httpExecute {
            resolveApiService().buyFixedPriceBook(CDHttpRequest.createRequestBody(params))
        }
    ) {
        is RequestResult.Success -> {
            // The reload runs only on a success whose value is non-null with needFetchBookshelf
            // true; errors skip it.
            response.value?.takeIf { it.needFetchBookshelf }?.let {
                AppBizDataManager.requestBookshelfPageFromNetwork()
            }
            response
        }

        is RequestResult.Error -> response
    }
}
