/*
 * Converts message content to JSON text with a new Gson on each call, and back again, giving an
 * empty PullMsgContent when the stored text is null or parses to null.
 */
package com.tormelin.component.customservice.db

import androidx.room.TypeConverter
import com.tormelin.component.customservice.model.PullMsgContent
import com.google.gson.Gson

/**
 * 消息内容与数据库 msg 列（JSON 文本）互转
 */
class SyncLock {

    @TypeConverter
    fun fromContent(content: PullMsgContent): String = Gson().toJson(content)

    @TypeConverter
    fun toContent(json: String?): PullMsgContent =
        json?.let { Gson().fromJson(it, PullMsgContent::class.java) } ?: PullMsgContent()
}
