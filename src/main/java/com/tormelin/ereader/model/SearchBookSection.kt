/*
 * Holds one named group of search results, which Gson fills from the Icon, Name and BookList keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchBookSection(
    @SerializedName("Icon") val iconUrl: String = "",
    @SerializedName("Name") val name: String = "",
    @SerializedName("BookList") val bookList: ArrayList<SearchBook> = arrayListOf(),
) : Serializable
