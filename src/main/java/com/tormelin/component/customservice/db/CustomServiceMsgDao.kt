package com.tormelin.component.customservice.db

import androidx.room.Dao

@Dao
interface CustomServiceMsgDao {

    /** 插入一条消息，返回并填入 localMsgId */
    fun insert(msg: CustomServiceDbMsg): Long

    /**
     * Rows are matched by localMsgId, so msg must have come from insert or a load.
     */
    fun updateMsg(msg: CustomServiceDbMsg)

    /** 与 threadId 的会话中最新的 limit 条，新的在前 */
    fun loadMessages(threadId: String, limit: Int): List<CustomServiceDbMsg>

    /** uid 发出的最新的 limit 条，新的在前 */
    fun getMsgByTimestampDesc(uid: String, limit: Int): List<CustomServiceDbMsg>

    /** 发给 uid 的消息全部标为已读 */
    fun markRead(uid: String)

    /**
     * Null only when the count query returns no row.
     */
    fun countUnread(): Int?

    /** 已收到的服务端消息的最大 id，没有时为 0 */
    fun maxServerMsgId(): Long
}
