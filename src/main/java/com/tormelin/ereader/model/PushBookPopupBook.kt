/*
 * Carries one book read from JSON: its ID, title, cover image URL, author and two link strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PushBookPopupBook(
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("Title")
    val bookName: String = "",
    @SerializedName("Img")
    val bookCoverUrl: String = "",
    @SerializedName("Author")
    val bookAuthor: String = "",
    @SerializedName("FirstChapterUrl")
    val firstChapterUrl: String = "",
    @SerializedName("StartReadingHref")
    val startReadingHref: String = "",
) : Serializable
