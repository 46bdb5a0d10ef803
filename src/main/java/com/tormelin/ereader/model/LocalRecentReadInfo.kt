/*
 * Serializable record of a recent read position: book, chapter and page index.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalRecentReadInfo(
    val bookId: String = "",
    val bookName: String = "",
    val bookCoverUrl: String = "",
    val chapterIndex: Int = 0,
    val chapterName: String = "",
    val pageIndex: Int = 0,
) : Serializable
