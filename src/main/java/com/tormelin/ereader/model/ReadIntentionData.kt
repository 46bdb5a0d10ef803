/*
 * Book and position to open the reader at; chapter and page default to 0.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class ReadIntentionData(
    var bookId: String,
    var bookName: String,
    var chapterIndex: Int = 0,
    var chapterPageIndex: Int = 0,
) : Serializable
