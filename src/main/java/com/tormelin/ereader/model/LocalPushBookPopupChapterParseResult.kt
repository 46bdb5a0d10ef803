/*
 * Pairs a book ID with content text, both defaulting to empty strings.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalPushBookPopupChapterParseResult(
    val bookId: String = "",
    val content: String = "",
) : Serializable
