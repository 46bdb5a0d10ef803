/*
 * Wraps the bottom recommendation books that Gson reads from the BookList key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A missing BookList leaves an empty list.
 */
data class BookshelfBottomRecommendPage(
    @SerializedName("BookList")
    val bookList: ArrayList<BookshelfBottomRecommendBook> = arrayListOf()
) : Serializable
