/*
 * Fetches end-of-book recommendations by turning the given parameter map into a body with
 * CDHttpRequest.createRequestBody. It posts that body through apiService.getEndChapterRecommend
 * and returns the nullable response as is.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.EndBookRecommendPage

class EndBookRecommendApiCall(
    private val repository: BookRepository,
    private val businessParamMap: HashMap<String, Any>
) {
    suspend operator fun invoke(): CDHttpRespData<EndBookRecommendPage>? {
        val service = repository.apiService
        val createRequestBody = CDHttpRequest.createRequestBody(businessParamMap)
        return service.getEndChapterRecommend(createRequestBody)
    }
}
