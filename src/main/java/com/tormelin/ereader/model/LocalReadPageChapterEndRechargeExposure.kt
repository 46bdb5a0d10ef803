/*
 * Carries the book, chapter and cost key for a chapter-end recharge exposure; isValid requires
 * non-blank strings and a chapter index of zero or more.
 */
package com.tormelin.ereader.model

import java.io.Serializable

/**
 * 阅读页-章节尾-充值曝光-页面参数
 */
data class LocalReadPageChapterEndRechargeExposure(
    val bookId: String,
    val chapterIndex: Int,
    val costKey: String
) : Serializable {
    fun isValid(): Boolean {
        if (bookId.isNullOrBlank()) {
            return false
        }
        if (chapterIndex < 0) {
            return false
        }
        if (costKey.isNullOrBlank()) {
            return false
        }
        return true
    }
}
