/*
 * Describes a purchased chapter's validity and unlock terms, with type separating normal chapters
 * from chapters that can expire.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalPurchasedChapterInfo(
    val chapterId: String,
    val type: Int,
    val valid: Boolean, //当前章节是否有效
    val unlockType: Int = -1, //解锁方式
    val unlockExpireDays: Int = 0,  //章节解锁的有效期，单位：天
) : Serializable {
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_CAN_BE_EXPIRED = 1
    }

    /**
     * A type other than 0 or 1 makes both checks false.
     */
    fun isCanBeExpiredChapter(): Boolean = type == TYPE_CAN_BE_EXPIRED
    fun isNormalChapter(): Boolean = type == TYPE_NORMAL
}
