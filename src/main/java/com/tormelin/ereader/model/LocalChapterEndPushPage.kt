/*
 * Ties a ChapterEndPushPage to its book, chapter and chapter index; every field has a default, so
 * a no-argument instance can be built.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalChapterEndPushPage(
    val data: ChapterEndPushPage = ChapterEndPushPage(),
    val bookId: String = "",
    val chapterId: String = "",
    val chapterIndex: Int = 0,
) : Serializable
