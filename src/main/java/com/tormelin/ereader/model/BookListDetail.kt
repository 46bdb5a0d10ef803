/*
 * Holds one book list: its id, its books under the JSON key "itemList", and the page count.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookListDetail(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("itemList")
    val bookList: ArrayList<BookListBook> = arrayListOf(),
    @SerializedName("pageCount")
    val pageCount: Int = 0
) : Serializable
