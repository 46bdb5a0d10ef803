/*
 * Fetches the reward gift page for one book by wrapping a single "bookid" parameter in a
 * RewardGiftPageCall and running it through ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RewardGiftPage

class RewardGiftPageLoader(
    private val repository: BookRepository,
    private val bookId: String?
) {
    suspend fun load(): RequestResult<RewardGiftPage?> {
        val param: HashMap<String?, Any?> = HashMap<String?, Any?>()
        param["bookid"] = bookId
        // The bound ::invoke reference defers the request, so building the call object sends
        // nothing.
        return ReaderHttpRequest.httpExecute(RewardGiftPageCall(repository, param)::invoke)
    }
}
