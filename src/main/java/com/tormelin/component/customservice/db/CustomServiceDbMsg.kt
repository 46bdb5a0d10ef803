/*
 * Room row of the message table for one chat message: sender and recipient profiles, timestamps,
 * the content body, and evaluation, vote, VIP and read flags.
 */
package com.tormelin.component.customservice.db

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import com.tormelin.component.customservice.model.PullMsgContent

@Entity(tableName = "message")
@TypeConverters(value = [SyncLock::class])
class CustomServiceDbMsg {
    /**
     * With autoGenerate, an id of 0 means unset, so Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var localMsgId: Long = 0L
    var serverMsgId = 0L
    var threadId = ""
    var uid = ""
    var nickname = ""
    var headUrl = ""
    var headFrameUrl = ""
    var toUid = ""
    var toNickname = ""
    var toHeadUrl = ""
    var toHeadFrameUrl = ""
    var timestampInMillis = 0L
    /**
     * Room cannot store this object type directly, so it depends on the SyncLock converter
     * declared on the class.
     */
    var msg = PullMsgContent()
    var beMyMsgType = false
    var timestampStr = ""
    var ndActionStr = ""
    var showTime = false
    var cdTrackPosition = ""
    var sendSuccess = true

    /*** 满意度评价标签 */
    @Ignore
    var evaluateTagType = 0
    /*** 是否已评价 */
    var hasEvaluated = false
    /*** 是否投过票 */
    var voteStatus = 0
    var evaluatedResultStr = ""
    var votedResultStr = ""

    /*** 是否VIP用户 */
    var beVip = false
    @Ignore
    var evaluateTagStr = ""
    @Ignore
    var evaluateComment = ""
    var hasRead = false
}
