/*
 * Implements the message DAO by hand on the RoomDatabase's writable database and query calls.
 * Writes go through toValues, which turns a message into ContentValues and serialises its content
 * to JSON with SyncLock. Reads go through read, which rebuilds a message from a cursor row by
 * column name. Both rely on the names in COLUMNS, which CustomServiceDb_Impl also uses to create
 * and validate the table, so a new field must be added to COLUMNS, toValues and read together.
 */
package com.tormelin.component.customservice.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class CustomServiceMsgDaoImpl(val database: RoomDatabase) : CustomServiceMsgDao {

    val deleteByThreadStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM message WHERE threadId = ?"
    }

    /**
     * Converts PullMsgContent to and from the JSON text kept in the msg column.
     */
    private val converter = SyncLock()

    /**
     * With CONFLICT_REPLACE, a message carrying an existing localMsgId overwrites that row. The
     * returned row id is written back into msg, so later updateMsg calls target the same row.
     */
    override fun insert(msg: CustomServiceDbMsg): Long {
        val id = database.openHelper.writableDatabase.insert("message", SQLiteDatabase.CONFLICT_REPLACE, toValues(msg))
        msg.localMsgId = id
        return id
    }

    /**
     * Matches on localMsgId, so the message must have been inserted or loaded first. One still at
     * 0 matches no row, because auto-increment ids start at 1.
     */
    override fun updateMsg(msg: CustomServiceDbMsg) {
        database.openHelper.writableDatabase.update(
            "message", SQLiteDatabase.CONFLICT_REPLACE, toValues(msg), "localMsgId = ?", arrayOf(msg.localMsgId)
        )
    }

    /**
     * localMsgId breaks ties between equal timestamps, so of two messages from the same
     * millisecond, the one inserted later comes first.
     */
    override fun loadMessages(threadId: String, limit: Int): List<CustomServiceDbMsg> =
        query("SELECT * FROM message WHERE threadId = ? ORDER BY timestampInMillis DESC, localMsgId DESC LIMIT ?", threadId, limit)

    override fun getMsgByTimestampDesc(uid: String, limit: Int): List<CustomServiceDbMsg> =
        query("SELECT * FROM message WHERE uid = ? ORDER BY timestampInMillis DESC, localMsgId DESC LIMIT ?", uid, limit)

    /**
     * Flags every row addressed to uid as read, whatever thread it belongs to.
     */
    override fun markRead(uid: String) {
        database.openHelper.writableDatabase.execSQL("UPDATE message SET hasRead = 1 WHERE toUid = ?", arrayOf(uid))
    }

    /**
     * Counts unread rows across all threads. COUNT returns one row even on an empty table, giving
     * 0.
     */
    override fun countUnread(): Int? =
        database.query("SELECT COUNT(*) FROM message WHERE hasRead = 0", null).use { if (it.moveToFirst()) it.getInt(0) else null }

    override fun maxServerMsgId(): Long =
        database.query("SELECT MAX(serverMsgId) FROM message", null).use { if (it.moveToFirst()) it.getLong(0) else 0L }

    /**
     * Binds args in order, e.g. query(sql, "u1", 20) fills threadId and then LIMIT. It reads every
     * row in cursor order, and use closes the cursor even if read throws.
     */
    private fun query(sql: String, vararg args: Any): List<CustomServiceDbMsg> =
        database.query(sql, args).use { cursor ->
            val list = ArrayList<CustomServiceDbMsg>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(read(cursor))
            }
            list
        }

    private fun toValues(msg: CustomServiceDbMsg) = ContentValues().apply {
        // A zero id is left out so that SQLite assigns the next auto-increment value on insert.
        if (msg.localMsgId != 0L) put("localMsgId", msg.localMsgId)
        put("serverMsgId", msg.serverMsgId)
        put("threadId", msg.threadId)
        put("uid", msg.uid)
        put("nickname", msg.nickname)
        put("headUrl", msg.headUrl)
        put("headFrameUrl", msg.headFrameUrl)
        put("toUid", msg.toUid)
        put("toNickname", msg.toNickname)
        put("toHeadUrl", msg.toHeadUrl)
        put("toHeadFrameUrl", msg.toHeadFrameUrl)
        put("timestampInMillis", msg.timestampInMillis)
        put("msg", converter.fromContent(msg.msg))
        put("beMyMsgType", msg.beMyMsgType)
        put("timestampStr", msg.timestampStr)
        put("ndActionStr", msg.ndActionStr)
        // Booleans are stored as INTEGER 1 or 0, and read turns any non-zero value back into true.
        put("showTime", msg.showTime)
        put("cdTrackPosition", msg.cdTrackPosition)
        put("sendSuccess", msg.sendSuccess)
        put("hasEvaluated", msg.hasEvaluated)
        put("voteStatus", msg.voteStatus)
        put("evaluatedResultStr", msg.evaluatedResultStr)
        put("votedResultStr", msg.votedResultStr)
        put("beVip", msg.beVip)
        put("hasRead", msg.hasRead)
    }

    private fun read(c: Cursor) = CustomServiceDbMsg().apply {
        // Null text comes back as an empty string, so the String fields are never set to null from
        // a row.
        fun text(name: String) = c.getString(c.getColumnIndexOrThrow(name)) ?: ""
        fun long(name: String) = c.getLong(c.getColumnIndexOrThrow(name))
        localMsgId = long("localMsgId")
        serverMsgId = long("serverMsgId")
        threadId = text("threadId")
        uid = text("uid")
        nickname = text("nickname")
        headUrl = text("headUrl")
        headFrameUrl = text("headFrameUrl")
        toUid = text("toUid")
        toNickname = text("toNickname")
        toHeadUrl = text("toHeadUrl")
        toHeadFrameUrl = text("toHeadFrameUrl")
        timestampInMillis = long("timestampInMillis")
        msg = converter.toContent(text("msg"))
        beMyMsgType = long("beMyMsgType") != 0L
        timestampStr = text("timestampStr")
        ndActionStr = text("ndActionStr")
        showTime = long("showTime") != 0L
        cdTrackPosition = text("cdTrackPosition")
        sendSuccess = long("sendSuccess") != 0L
        hasEvaluated = long("hasEvaluated") != 0L
        voteStatus = long("voteStatus").toInt()
        evaluatedResultStr = text("evaluatedResultStr")
        votedResultStr = text("votedResultStr")
        beVip = long("beVip") != 0L
        hasRead = long("hasRead") != 0L
    }

    companion object {
        /** message 表的列与类型（与 CustomServiceDbMsg 的字段一一对应） */
        val COLUMNS = linkedMapOf(
            "localMsgId" to "INTEGER", "serverMsgId" to "INTEGER", "threadId" to "TEXT", "uid" to "TEXT",
            "nickname" to "TEXT", "headUrl" to "TEXT", "headFrameUrl" to "TEXT", "toUid" to "TEXT",
            "toNickname" to "TEXT", "toHeadUrl" to "TEXT", "toHeadFrameUrl" to "TEXT", "timestampInMillis" to "INTEGER",
            "msg" to "TEXT", "beMyMsgType" to "INTEGER", "timestampStr" to "TEXT", "ndActionStr" to "TEXT",
            "showTime" to "INTEGER", "cdTrackPosition" to "TEXT", "sendSuccess" to "INTEGER", "hasEvaluated" to "INTEGER",
            "voteStatus" to "INTEGER", "evaluatedResultStr" to "TEXT", "votedResultStr" to "TEXT", "beVip" to "INTEGER",
            "hasRead" to "INTEGER",
        )
    }
}
