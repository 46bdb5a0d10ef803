package com.tormelin.component.customservice.view

import android.database.Cursor

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.db.CustomServiceMsgDaoImpl
import com.tormelin.component.customservice.model.PullMsgContent
import com.google.gson.Gson

private suspend fun loadMsgListCoroutine(chatViewModel: CustomServiceViewModel) {
    val dao = CDCustomService.dbDao as CustomServiceMsgDaoImpl
    // SQLite fills bare columns from the row holding the MAX value, so each thread yields its
    // newest message; ties pick one row arbitrarily. There is no ORDER BY, so row order is not
    // guaranteed.
    val sql: String = "SELECT *, MAX(timestampInMillis) FROM message GROUP BY threadId"
    // Zero bind arguments; the query object comes from Room's pool and is released in finally.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, 0)

    //执行查询操作，返回值是 Cursor 对象
    dao.database.assertNotSuspendingTransaction()
    // With false the cursor is not copied into memory, so it stays live until it is closed below.
    val _cursor: Cursor = DBUtil.query(dao.database, _statement, false, null)
    val msgList: MutableList<CustomServiceDbMsg> = try {
        // Throws IllegalArgumentException if a column is missing, so renaming an entity field
        // breaks this load; the extra MAX(...) column is never read.
        val _cursorIndexOfLocalMsgId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "localMsgId")
        val _cursorIndexOfServerMsgId: Int =
            CursorUtil.getColumnIndexOrThrow(_cursor, "serverMsgId")
        val _cursorIndexOfThreadId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "threadId")
        val _cursorIndexOfUid: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "uid")
        val _cursorIndexOfNickname: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname")
        val _cursorIndexOfHeadUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "headUrl")
        val _cursorIndexOfHeadFrameUrl: Int =
            CursorUtil.getColumnIndexOrThrow(_cursor, "headFrameUrl")
        val _cursorIndexOfToUid: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "toUid")
        val _cursorIndexOfToNickname: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "toNickname")
        val _cursorIndexOfToHeadUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "toHeadUrl")
        val _cursorIndexOfToHeadFrameUrl: Int =
            CursorUtil.getColumnIndexOrThrow(_cursor, "toHeadFrameUrl")
        val _cursorIndexOfMsg: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "msg")
        val _cursorIndexOfTimestampStr: Int =
            CursorUtil.getColumnIndexOrThrow(_cursor, "timestampStr")
        val _cursorIndexOfTimestampInMillis: Int =
            CursorUtil.getColumnIndexOrThrow(_cursor, "timestampInMillis")
        val _cursorIndexOfNdActionStr: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "ndActionStr")
        val _cursorIndexOfBeVip: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "beVip")
        val _cursorIndexOfCdTrackPosition: Int =
            CursorUtil.getColumnIndexOrThrow(_cursor, "cdTrackPosition")
        val _cursorIndexOfHasRead: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "hasRead")
        val _cursorIndexOfSendSuccess: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "sendSuccess")
        val _cursorIndexOfBeMyMsgType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "beMyMsgType")
        val _cursorIndexOfShowTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "showTime")
        val _cursorIndexOfHasEvaluated: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "hasEvaluated")
        val _cursorIndexOfEvaluatedResultStr: Int =
            CursorUtil.getColumnIndexOrThrow(_cursor, "evaluatedResultStr")
        val _cursorIndexOfVoteStatus: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "voteStatus")
        val _cursorIndexOfVotedResultStr: Int =
            CursorUtil.getColumnIndexOrThrow(_cursor, "votedResultStr")
        // Pre-sized to the row count, which is one per thread.
        val _result: MutableList<CustomServiceDbMsg> =
            ArrayList<CustomServiceDbMsg>(_cursor.count)
        while (_cursor.moveToNext()) {
            val _item: CustomServiceDbMsg
            val _tmpLocalMsgId: Long
            _tmpLocalMsgId = _cursor.getLong(_cursorIndexOfLocalMsgId)
            _item = CustomServiceDbMsg()
            _item.localMsgId = _tmpLocalMsgId
            _item.serverMsgId = _cursor.getLong(_cursorIndexOfServerMsgId)
            // Nullable text columns map SQL NULL to null after an isNull check.
            _item.threadId = if (_cursor.isNull(_cursorIndexOfThreadId)) null else _cursor.getString(
                _cursorIndexOfThreadId
            )
            _item.uid = if (_cursor.isNull(_cursorIndexOfUid)) null else _cursor.getString(
                _cursorIndexOfUid
            )
            _item.nickname =
                if (_cursor.isNull(_cursorIndexOfNickname)) null else _cursor.getString(
                    _cursorIndexOfNickname
                )
            _item.headUrl = if (_cursor.isNull(_cursorIndexOfHeadUrl)) null else _cursor.getString(
                _cursorIndexOfHeadUrl
            )
            _item.headFrameUrl =
                if (_cursor.isNull(_cursorIndexOfHeadFrameUrl)) null else _cursor.getString(
                    _cursorIndexOfHeadFrameUrl
                )
            _item.toUid = if (_cursor.isNull(_cursorIndexOfToUid)) null else _cursor.getString(
                _cursorIndexOfToUid
            )
            _item.toNickname =
                if (_cursor.isNull(_cursorIndexOfToNickname)) null else _cursor.getString(
                    _cursorIndexOfToNickname
                )
            _item.toHeadUrl =
                if (_cursor.isNull(_cursorIndexOfToHeadUrl)) null else _cursor.getString(
                    _cursorIndexOfToHeadUrl
                )
            _item.toHeadFrameUrl =
                if (_cursor.isNull(_cursorIndexOfToHeadFrameUrl)) null else _cursor.getString(
                    _cursorIndexOfToHeadFrameUrl
                )
            val _tmpMsg: String?
            _tmpMsg = if (_cursor.isNull(_cursorIndexOfMsg)) null else _cursor.getString(
                _cursorIndexOfMsg
            )
            // A new Gson per row. A NULL msg column yields null; malformed JSON throws and aborts
            // the whole load, though finally still closes the cursor.
            val gson = Gson()
            _item.msg = gson.fromJson<PullMsgContent>(_tmpMsg, PullMsgContent::class.java)
            _item.timestampStr =
                if (_cursor.isNull(_cursorIndexOfTimestampStr)) null else _cursor.getString(
                    _cursorIndexOfTimestampStr
                )
            // Non-null numeric columns are read directly without an isNull check.
            _item.timestampInMillis = _cursor.getLong(_cursorIndexOfTimestampInMillis)
            _item.ndActionStr =
                if (_cursor.isNull(_cursorIndexOfNdActionStr)) null else _cursor.getString(
                    _cursorIndexOfNdActionStr
                )
            val _tmpBeVip: Int
            _tmpBeVip = _cursor.getInt(_cursorIndexOfBeVip)
            // Booleans are stored as integers; any non-zero value, e.g. 2, reads as true.
            _item.beVip = _tmpBeVip != 0
            val _tmpCdTrackPosition: String?
            _tmpCdTrackPosition =
                if (_cursor.isNull(_cursorIndexOfCdTrackPosition)) null else _cursor.getString(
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
                if (_cursor.isNull(_cursorIndexOfEvaluatedResultStr)) null else _cursor.getString(
                    _cursorIndexOfEvaluatedResultStr
                )
            _item.voteStatus = _cursor.getInt(_cursorIndexOfVoteStatus)
            _item.votedResultStr =
                if (_cursor.isNull(_cursorIndexOfVotedResultStr)) null else _cursor.getString(
                    _cursorIndexOfVotedResultStr
                )
            _result.add(_item)
        }
        _result
    } finally {
        // Runs even when a lookup or parse throws. After release the query object may be reused by
        // Room, so it must not be touched.
        _cursor.close()
        _statement.release()
    }
    // The post carries a new mutable ArrayList, the reverse of cursor order; an empty table posts
    // an empty list. postValue is delivered on the main thread, and only the latest of several
    // quick posts arrives.
    val reversedList = msgList.reversed()
    chatViewModel.msgLiveData.postValue(ArrayList(reversedList))
}
