/*
 * Loads the newest message of every conversation thread, maps each row to CustomServiceDbMsg by
 * hand, and posts the list in reverse cursor order to msgLiveData. The query runs synchronously on
 * the calling thread through the Room database, and the preceding assert rejects a call made
 * inside a suspending transaction. The cursor and pooled query are released in finally, so a
 * missing column or bad JSON still frees them before the exception escapes.
 */
package com.tormelin.component.customservice.view

import android.database.Cursor

import androidx.room.RoomSQLiteQuery

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.db.CustomServiceMsgDaoImpl
import com.tormelin.component.customservice.model.PullMsgContent
import com.google.gson.Gson

class LoadMsgListCoroutine(private val chatViewModel: CustomServiceViewModel) {
suspend operator fun invoke() {
    val dao = CDCustomService.dbDao as CustomServiceMsgDaoImpl
    // With SQLite, bare columns next to a MAX aggregate take their values from the row holding the
    // maximum, so each threadId yields exactly one row. For example, thread A with messages at 100
    // and 200 gives the row stored at 200. The extra MAX column is never read.
    val sql: String = "SELECT *, MAX(timestampInMillis) FROM message GROUP BY threadId"
    // The query has no bind arguments, hence a count of 0; RoomSQLiteQuery comes from a shared
    // pool and must be released.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, 0)

    //执行查询操作，返回值是 Cursor 对象
    dao.database.assertNotSuspendingTransaction()
    val _cursor: Cursor = dao.database.query(_statement)
    val msgList: MutableList<CustomServiceDbMsg> = try {
        // Column indexes are looked up once before the loop; any column missing from the table
        // throws here, before a single row is read.
        val _cursorIndexOfLocalMsgId: Int = _cursor.getColumnIndexOrThrow("localMsgId")
        val _cursorIndexOfServerMsgId: Int =
            _cursor.getColumnIndexOrThrow("serverMsgId")
        val _cursorIndexOfThreadId: Int = _cursor.getColumnIndexOrThrow("threadId")
        val _cursorIndexOfUid: Int = _cursor.getColumnIndexOrThrow("uid")
        val _cursorIndexOfNickname: Int = _cursor.getColumnIndexOrThrow("nickname")
        val _cursorIndexOfHeadUrl: Int = _cursor.getColumnIndexOrThrow("headUrl")
        val _cursorIndexOfHeadFrameUrl: Int =
            _cursor.getColumnIndexOrThrow("headFrameUrl")
        val _cursorIndexOfToUid: Int = _cursor.getColumnIndexOrThrow("toUid")
        val _cursorIndexOfToNickname: Int = _cursor.getColumnIndexOrThrow("toNickname")
        val _cursorIndexOfToHeadUrl: Int = _cursor.getColumnIndexOrThrow("toHeadUrl")
        val _cursorIndexOfToHeadFrameUrl: Int =
            _cursor.getColumnIndexOrThrow("toHeadFrameUrl")
        val _cursorIndexOfMsg: Int = _cursor.getColumnIndexOrThrow("msg")
        val _cursorIndexOfTimestampStr: Int =
            _cursor.getColumnIndexOrThrow("timestampStr")
        val _cursorIndexOfTimestampInMillis: Int =
            _cursor.getColumnIndexOrThrow("timestampInMillis")
        val _cursorIndexOfNdActionStr: Int = _cursor.getColumnIndexOrThrow("ndActionStr")
        val _cursorIndexOfBeVip: Int = _cursor.getColumnIndexOrThrow("beVip")
        val _cursorIndexOfCdTrackPosition: Int =
            _cursor.getColumnIndexOrThrow("cdTrackPosition")
        val _cursorIndexOfHasRead: Int = _cursor.getColumnIndexOrThrow("hasRead")
        val _cursorIndexOfSendSuccess: Int = _cursor.getColumnIndexOrThrow("sendSuccess")
        val _cursorIndexOfBeMyMsgType: Int = _cursor.getColumnIndexOrThrow("beMyMsgType")
        val _cursorIndexOfShowTime: Int = _cursor.getColumnIndexOrThrow("showTime")
        val _cursorIndexOfHasEvaluated: Int = _cursor.getColumnIndexOrThrow("hasEvaluated")
        val _cursorIndexOfEvaluatedResultStr: Int =
            _cursor.getColumnIndexOrThrow("evaluatedResultStr")
        val _cursorIndexOfVoteStatus: Int = _cursor.getColumnIndexOrThrow("voteStatus")
        val _cursorIndexOfVotedResultStr: Int =
            _cursor.getColumnIndexOrThrow("votedResultStr")
        // Sized to the row count so the list does not grow during the loop.
        val _result: MutableList<CustomServiceDbMsg> =
            ArrayList<CustomServiceDbMsg>(_cursor.count)
        while (_cursor.moveToNext()) {
            val _item: CustomServiceDbMsg
            val _tmpLocalMsgId: Long
            _tmpLocalMsgId = _cursor.getLong(_cursorIndexOfLocalMsgId)
            _item = CustomServiceDbMsg()
            _item.localMsgId = _tmpLocalMsgId
            _item.serverMsgId = _cursor.getLong(_cursorIndexOfServerMsgId)
            // Text columns that hold NULL are mapped to an empty string, so every string field on
            // the item is non-null after loading.
            _item.threadId = if (_cursor.isNull(_cursorIndexOfThreadId)) "" else _cursor.getString(
                _cursorIndexOfThreadId
            )
            _item.uid = if (_cursor.isNull(_cursorIndexOfUid)) "" else _cursor.getString(
                _cursorIndexOfUid
            )
            _item.nickname =
                if (_cursor.isNull(_cursorIndexOfNickname)) "" else _cursor.getString(
                    _cursorIndexOfNickname
                )
            _item.headUrl = if (_cursor.isNull(_cursorIndexOfHeadUrl)) "" else _cursor.getString(
                _cursorIndexOfHeadUrl
            )
            _item.headFrameUrl =
                if (_cursor.isNull(_cursorIndexOfHeadFrameUrl)) "" else _cursor.getString(
                    _cursorIndexOfHeadFrameUrl
                )
            _item.toUid = if (_cursor.isNull(_cursorIndexOfToUid)) "" else _cursor.getString(
                _cursorIndexOfToUid
            )
            _item.toNickname =
                if (_cursor.isNull(_cursorIndexOfToNickname)) "" else _cursor.getString(
                    _cursorIndexOfToNickname
                )
            _item.toHeadUrl =
                if (_cursor.isNull(_cursorIndexOfToHeadUrl)) "" else _cursor.getString(
                    _cursorIndexOfToHeadUrl
                )
            _item.toHeadFrameUrl =
                if (_cursor.isNull(_cursorIndexOfToHeadFrameUrl)) "" else _cursor.getString(
                    _cursorIndexOfToHeadFrameUrl
                )
            val _tmpMsg: String?
            _tmpMsg = if (_cursor.isNull(_cursorIndexOfMsg)) "" else _cursor.getString(
                _cursorIndexOfMsg
            )
            // The msg column stores JSON that Gson parses into PullMsgContent. Malformed JSON
            // makes Gson throw, which aborts the whole load after the cursor is closed.
            val gson = Gson()
            _item.msg = gson.fromJson<PullMsgContent>(_tmpMsg, PullMsgContent::class.java)
            _item.timestampStr =
                if (_cursor.isNull(_cursorIndexOfTimestampStr)) "" else _cursor.getString(
                    _cursorIndexOfTimestampStr
                )
            _item.timestampInMillis = _cursor.getLong(_cursorIndexOfTimestampInMillis)
            _item.ndActionStr =
                if (_cursor.isNull(_cursorIndexOfNdActionStr)) "" else _cursor.getString(
                    _cursorIndexOfNdActionStr
                )
            val _tmpBeVip: Int
            _tmpBeVip = _cursor.getInt(_cursorIndexOfBeVip)
            // Booleans are stored as integers: any nonzero value reads as true, for example 1
            // becomes true and 0 becomes false. The same rule applies to the flags below.
            _item.beVip = _tmpBeVip != 0
            val _tmpCdTrackPosition: String
            _tmpCdTrackPosition =
                if (_cursor.isNull(_cursorIndexOfCdTrackPosition)) "" else _cursor.getString(
                    _cursorIndexOfCdTrackPosition
                )
            _item.cdTrackPosition = _tmpCdTrackPosition
            val _tmpHasRead: Int
            _tmpHasRead = _cursor.getInt(_cursorIndexOfHasRead)
            _item.hasRead = _tmpHasRead != 0
            val _tmpSendSuccess: Int
            _tmpSendSuccess = _cursor.getInt(_cursorIndexOfSendSuccess)
            _item.sendSuccess = _tmpSendSuccess != 0
            val _tmpBeMyMsgType: Int
            _tmpBeMyMsgType = _cursor.getInt(_cursorIndexOfBeMyMsgType)
            _item.beMyMsgType = _tmpBeMyMsgType != 0
            val _tmpShowTime: Int
            _tmpShowTime = _cursor.getInt(_cursorIndexOfShowTime)
            _item.showTime = _tmpShowTime != 0
            val _tmpHasEvaluated: Int
            _tmpHasEvaluated = _cursor.getInt(_cursorIndexOfHasEvaluated)
            _item.hasEvaluated = _tmpHasEvaluated != 0
            _item.evaluatedResultStr =
                if (_cursor.isNull(_cursorIndexOfEvaluatedResultStr)) "" else _cursor.getString(
                    _cursorIndexOfEvaluatedResultStr
                )
            // voteStatus is copied as a raw integer, with no conversion.
            _item.voteStatus = _cursor.getInt(_cursorIndexOfVoteStatus)
            _item.votedResultStr =
                if (_cursor.isNull(_cursorIndexOfVotedResultStr)) "" else _cursor.getString(
                    _cursorIndexOfVotedResultStr
                )
            _result.add(_item)
        }
        _result
    } finally {
        // The cursor is closed before the query is returned to the pool.
        _cursor.close()
        _statement.release()
    }
    // reversed() returns a new list, which is then copied into an ArrayList for posting. For
    // example, cursor order [A, B, C] is posted as [C, B, A].
    val reversedList = msgList.reversed()
    chatViewModel.msgLiveData.postValue(ArrayList(reversedList))
}
}
