/*
 * Marks this user's messages read first, so the unread count then reported to any listener
 * excludes them. A null count is reported as zero.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.CDCustomService

class ClearUnreadCountJob(
    private val viewModel: ChatViewModel
) {

    /**
     * 将当前用户的消息标记为已读，并通知最新的未读消息数
     */
    fun run() {
        CDCustomService.dbDao.markRead(viewModel.userInfo.userId)
        // A null result from the unread query is sent to the listener as zero.
        val count = CDCustomService.dbDao.countUnread() ?: 0
        CDCustomService.onCustomServiceListener?.onUnreadMessage(count)
    }

}
