/*
 * Loads a window of the user's messages from the database, reverses it, and posts it to
 * loadedLiveData when loading more or to messagesLiveData otherwise. Each load-more grows pageSize
 * and re-reads the whole window.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg

internal class LoadMessagesLambda(private val loadMore: Boolean, private val viewModel: ChatViewModel) {
    suspend operator fun invoke() {

        if (loadMore) {
            // Each load-more adds 20 rows, for example 20 becomes 40.
            viewModel.pageSize += 20
        }
        val newDbList = CDCustomService.dbDao!!.loadMessages(
            viewModel.user.userId,
            viewModel.pageSize
        ).reversed()
        // After the reversal, element 0 gets showTime set, and the last element's type updates
        // evaluateStateLiveData. Type 103 posts true, 104 posts false, and any other type leaves
        // the state unchanged.
        newDbList.takeIf {
            it.isNotEmpty()
        }?.let {
            it[0].showTime = true
            val lastMsg = it.last()
            if (lastMsg.msg.msgType == 103) {
                viewModel.evaluateStateLiveData.postValue(true)
            } else if (lastMsg.msg.msgType == 104) {
                viewModel.evaluateStateLiveData.postValue(false)
            }
        }
        if (loadMore) {
            viewModel.loadedLiveData.postValue(ArrayList<CustomServiceDbMsg>(newDbList))
        } else {
            viewModel.messagesLiveData.postValue(ArrayList<CustomServiceDbMsg>(newDbList))
        }
    }
}
