/*
 * Builds a request body from the gift parameters with CDHttpRequest.createRequestBody. It posts
 * the body through sendGiftReward and returns the nullable SendRewardGiftResult response data.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.SendRewardGiftResult
import com.tormelin.ereader.repository.httpapi.BookApiService

internal class RewardGiftSentCall(
    private val repository: BookRepository,
    private val businessParamMap: HashMap<String, Any?>
) {
    /**
     * The getter looks up repository.apiService on each call.
     */
    private val service: BookApiService
        get() = repository.apiService

    suspend operator fun invoke(): CDHttpRespData<SendRewardGiftResult>? {
        return service.sendGiftReward(
            CDHttpRequest.createRequestBody(businessParamMap)
        )
    }
}
