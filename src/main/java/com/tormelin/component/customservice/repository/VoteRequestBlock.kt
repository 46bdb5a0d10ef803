/*
 * Posts a useful or not-useful vote on one reply as {replyId, useful};
 * CustomServiceRepository.submitVote executes it.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.httpbiz.CDHttpRequest

/** 对一条回复投票：有用 / 没用 */
class VoteRequestBlock(
    repository: CustomServiceRepository,
    private val replyId: Long,
    private val useful: Boolean,
) : CustomServiceRequest<Any>(repository) {
    override suspend fun call() =
        repository.api.vote(CDHttpRequest.createRequestBody(mapOf("replyId" to replyId, "useful" to useful)))
}
