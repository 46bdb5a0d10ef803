/*
 * Tracks the chapter being read. isValid needs nonblank ids and a nonnegative index, and isReading
 * also needs startTs to be set.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalReportCurrentReadingChapterInfo(
    var bookId: String = "",
    var chapterId: String = "",
    var chapterIndex: Int = -1,
    var startTs: Long = 0L
) : Serializable {

    val isReading: Boolean
        get() = isValid() && startTs > 0L

    fun isValid(): Boolean {
        return bookId.isNotBlank() && chapterId.isNotBlank() && chapterIndex >= 0
    }

    fun clear() {
        update("", "", -1)
    }

    fun update(bookId: String, chapterId: String, chapterIndex: Int) {
        this.bookId = bookId
        this.chapterId = chapterId
        this.chapterIndex = chapterIndex
        // Each update zeroes startTs, so isReading stays false until startTs is set again.
        this.startTs = 0L
    }
}
