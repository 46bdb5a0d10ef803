/*
 * Maps the bookshelf response: the shelved books, optional ad settings and an integer read from
 * LangListIsShow.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * adConfig stays null without ShelfAdInfo, and showChangeLanguage defaults to 0.
 */
data class BookshelfPage(
    @SerializedName("BookSelves")
    val shelfBookList: ArrayList<BookshelfBook> = arrayListOf(),
    @SerializedName("ShelfAdInfo")
    val adConfig: BookshelfAdConfig? = null,
    @SerializedName("LangListIsShow")
    val showChangeLanguage: Int = 0
) : Serializable
