/*
 * Pairs a book id with a content string; both default to empty.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookDetailChapterParseResult(
    val bookId: String = "",
    val content: String = ""
) : Serializable
