/*
 * Sends a satisfaction rating for one service session as {timestamp, comment, tags, rating},
 * executed through CustomServiceRepository.sendRequest.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.httpbiz.CDHttpRequest

/** 对一次服务的满意度评价 */
class EvaluateRequest(
    repository: CustomServiceRepository,
    private val timestamp: String,
    private val comment: String,
    private val tags: String,
    private val rating: Int,
) : CustomServiceRequest<Any>(repository) {
    override suspend fun call() = repository.api.evaluate(
        CDHttpRequest.createRequestBody(mapOf("timestamp" to timestamp, "comment" to comment, "tags" to tags, "rating" to rating))
    )
}
