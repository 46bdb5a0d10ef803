/*
 * Sends a reward gift for a book. invoke stores the book id, the gift id and a count in a
 * parameter map. It then runs a RewardGiftSentCall on that map inside
 * ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.SendRewardGiftResult

internal class RewardGiftSentAction(
    private val bookId: String,
    private val giftId: String,
    private val num: Int,
    private val repository: BookRepository
) {
    suspend operator fun invoke(): RequestResult<SendRewardGiftResult> {
        val businessParamMap = HashMap<String, Any?>()
        // These keys are lower case, unlike the BookId-style keys of the other actions, and are
        // sent as written.
        businessParamMap["bookid"] = bookId
        businessParamMap["giftid"] = giftId
        // num is stored as an Int, not as a String.
        businessParamMap["num"] = num
        return ReaderHttpRequest.httpExecute {
            RewardGiftSentCall(repository, businessParamMap)()
        }
    }
}
