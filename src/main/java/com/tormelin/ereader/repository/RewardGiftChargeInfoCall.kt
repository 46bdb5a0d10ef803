/*
 * Posts gift-charge parameters to getGiftRewardChargeInfo and returns the nullable
 * RewardGiftChargeInfo response; casting the map to Map<String, Any?> changes only its static
 * type, because generics are erased at runtime.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.RewardGiftChargeInfo

class RewardGiftChargeInfoCall(
    private val repository: BookRepository,
    private val businessParamMap: HashMap<String?, Any?>
) {
    suspend operator fun invoke(): CDHttpRespData<RewardGiftChargeInfo>? {
        return BookRepository.apiService(repository).getGiftRewardChargeInfo(
            CDHttpRequest.createRequestBody(businessParamMap as Map<String, Any?>)
        )
    }
}
