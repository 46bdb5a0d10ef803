/*
 * Bundles a book's metadata with one Chapter and that chapter's index into one Serializable value.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class FullBook(
    val bookId: String = "",
    val bookName: String = "",
    val author: String = "",
    val coverUrl: String = "",
    val needCoin: Int = 0,
    val chapter: Chapter = Chapter(),
    val chapterIndex: Int = 0
): Serializable
