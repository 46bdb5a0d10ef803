/*
 * Asks for the charge details of rewarding a book with a given gift and quantity, passing a
 * RewardGiftChargeInfoCall to httpExecute to get a RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RewardGiftChargeInfo

class RewardGiftChargeInfoLoader(
    private val repository: BookRepository,
    private val bookId: String?,
    private val giftId: String?,
    private val num: Int
) {
    suspend fun load(): RequestResult<RewardGiftChargeInfo?> {
        val param: HashMap<String?, Any?> = HashMap<String?, Any?>()
        param["bookid"] = bookId
        param["giftid"] = giftId
        // num is not range-checked here, so a count of zero or a negative count goes into the body
        // unchanged.
        param["num"] = num
        return ReaderHttpRequest.httpExecute(RewardGiftChargeInfoCall(repository, param)::invoke)
    }
}
