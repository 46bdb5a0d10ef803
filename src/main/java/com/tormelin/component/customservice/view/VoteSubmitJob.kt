/*
 * Submits a helpful or unhelpful vote for a message's replyId. On success it stores the vote in
 * the message and the database, reposts the message list to refresh it, and shows a toast on the
 * main thread. An error result leaves voteStatus unchanged.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.component.customservice.repository.VoteRequestBlock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VoteSubmitJob(
    private val message: CustomServiceDbMsg,
    private val upvote: Boolean,
    private val viewModel: ChatViewModel
) {

    suspend fun run() {
        when (CDCustomService.customServiceRepository
            .submitVote(
                VoteRequestBlock(
                    CDCustomService.customServiceRepository,
                    message.msg.replyId,
                    upvote
                )
            )) {
            is RequestResult.Success -> {
                // voteStatus 1 means upvoted and -1 means downvoted. The view holders treat 0 as
                // not yet voted and enable the buttons only then.
                message.voteStatus = if (upvote) 1 else -1
                CDCustomService.dbDao.updateMsg(message)
                // 重新投递当前值以刷新消息列表
                viewModel.messagesLiveData.postValue(viewModel.messagesLiveData.value)
                // The toast runs on Dispatchers.Main, while the list refresh above uses postValue,
                // which may be called from any thread.
                withContext(Dispatchers.Main) {
                    VoteResultToastJob(upvote).run()
                }
            }
            is RequestResult.Error -> {}
        }
    }

}
