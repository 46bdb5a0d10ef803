/*
 * Groups the sections of a book detail list, each read by Gson from its own JSON key; each field
 * defaults to an empty instance or empty list when the object is built without arguments.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookDetailListCell(
    @SerializedName("Header")
    val header : BookDetailHeader = BookDetailHeader(),

    @SerializedName("Comments")
    val bookDetailComment: BookDetailComment = BookDetailComment(),

    @SerializedName("Books")
    val recommendBooks: ArrayList<com.tormelin.ereader.model.BookDetailRecommend> = arrayListOf(),


    @SerializedName("AuthorBooks")
    val authorBooks: BookDetailAuthorBooks = BookDetailAuthorBooks(),

    @SerializedName("FirstChapter")
    val firstChapter: BookDetailFirstChapter = BookDetailFirstChapter()
	) : Serializable
