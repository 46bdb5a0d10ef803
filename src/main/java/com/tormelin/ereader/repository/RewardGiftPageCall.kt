/*
 * Loads the gift reward list by turning the caller's parameter map into a request body for
 * getGiftRewardList and returning the nullable RewardGiftPage response.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.RewardGiftPage

class RewardGiftPageCall(
    private val repository: BookRepository,
    private val businessParamMap: HashMap<String?, Any?>
) {
    suspend operator fun invoke(): CDHttpRespData<RewardGiftPage>? {
        return BookRepository.apiService(repository).getGiftRewardList(
            CDHttpRequest.createRequestBody(businessParamMap as Map<String, Any?>)
        )
    }
}
