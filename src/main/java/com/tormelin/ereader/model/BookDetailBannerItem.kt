/*
 * Serializable holder for one banner book's display data; every field has a default, so it can be
 * built with no arguments.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class BookDetailBannerItem(
    val bookId: String = "",
    var bookCoverUrl: String = "",
    var cornerMark: BookCornerMark = BookCornerMark(),
    val sendId: String = "",
    var bookName: String = "",
    var bookAuthorName: String = "",
    var bookCategory: String = "",
    var bookRemark: String = "",
    var bookAgeTag: String = ""
) : Serializable
