/*
 * Fetches a ReturnReadRecommendPage by turning the caller's parameter map into a request body for
 * getReturnReadRecommend; the service is looked up from the repository each time invoke runs.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.ReturnReadRecommendPage

class ReturnReadRecommendPageCall(private val repository: BookRepository, private val businessParamMap: HashMap<String?, Any?>) {
    suspend operator fun invoke(): CDHttpRespData<ReturnReadRecommendPage>? {
        return BookRepository.apiService(repository)
            .getReturnReadRecommend(CDHttpRequest.createRequestBody(businessParamMap as Map<String, Any?>))
    }
}
